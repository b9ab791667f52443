package com.hp.ov.activator.xmaps.gui;

import com.hp.ov.activator.xmaps.XException;
import com.hp.ov.activator.xmaps.gui.model.TagInfo;
import com.hp.ov.activator.xmaps.model.XCondition;
import com.hp.ov.activator.xmaps.model.XConnection;
import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XNode;
import com.hp.ov.activator.xmaps.model.XPort;
import com.hp.ov.activator.xmaps.utils.IEException;
import java.text.MessageFormat;
import javax.swing.JPanel;

/**
 * Swing panel that checks TagInfo trees and maps them into an XDiagram. The verify methods throw
 * on the first blank required value. The add methods return quietly when a required value is
 * blank, so an unverified tag can be dropped without any error.
 */
public class DesignGUI extends JPanel
{


    /**
     * Root map tag. commonInitial reads every attribute and property from this field; its
     * mapTagInfo parameter is not read.
     */
    private TagInfo xMapTag;

    /**
     * verify a connection tag and its child items
     * 
     * @throws XException
     */
    private void verifyConnection( TagInfo connectionTag ) throws XException
    {
        // Id,Origin-Id,Destination-Id are required fields
        String id = ( String ) connectionTag.returnPropertyValue( "Id", String.class, false );
        // A value made only of whitespace counts as missing, here and in every later check.
        if ( id == null || id.trim().isEmpty() )
        {
            String exceptionMsg = MessageFormat.format( "Required field missing: Attribute {0} inside tag {1} is missing", "Id", "Connection" );
            throw new IEException( exceptionMsg );
        }
        String orign = ( String ) connectionTag.returnPropertyValue( "Origin-Id", String.class, false );
        if ( orign == null || orign.trim().isEmpty() )
        {
            String exceptionMsg = MessageFormat.format( "Required field missing: Attribute {0} inside tag {1} is missing", "Origin-Id", "Connection" );
            throw new IEException( exceptionMsg );
        }
        String destination = ( String ) connectionTag.returnPropertyValue( "Destination-Id", String.class, false );
        if ( destination == null || destination.trim().isEmpty() )
        {
            String exceptionMsg = MessageFormat.format( "Required field missing: Attribute {0} inside tag {1} is missing", "Destination-Id", "Connection" );
            throw new IEException( exceptionMsg );
        }
        // Passing true returns every matching child as an array; false returns a single TagInfo.
        // Both results are null-checked, so an absent child is not an error.
        TagInfo[] connTypeRefs = ( TagInfo[] ) connectionTag.returnNodeItem( "Connection-Type-Reference", true );
        if ( connTypeRefs != null )
        {
            for ( TagInfo connType : connTypeRefs )
            {
                // Only the presence of the name attribute is checked. Nothing here tests that the
                // named type exists in the diagram.
                String name = ( String ) connType.returnAttributeValue( "name", String.class );
                if ( name == null || name.trim().isEmpty() )
                {
                    throw new IEException( MessageFormat.format( "Required field missing: Attribute {0} inside tag {1} is missing", "name", "Connection-Type-Reference" ) );
                }
            }
        }
        TagInfo op = ( TagInfo ) connectionTag.returnNodeItem( "Operations", false );
        if ( op != null )
        {
            TagInfo[] operas = ( TagInfo[] ) op.returnNodeItem( "Operation", true );
            if ( operas != null )
            {
                for ( TagInfo opera : operas )
                {
                    verifyOperation( opera );
                }
            }
        }
        // Attributes are checked last, so a blank type reference or a failing operation is
        // reported before any attribute problem.
        verifyAttrForTagInfo( connectionTag, "Connection" );
    }

    /**
     * Checks every Attribute under the tag's Attributes child and passes parentTag on to
     * verifyAttribute unchanged. A missing Attributes child or an empty list passes.
     */
    private void verifyAttrForTagInfo( TagInfo tagInfo, String parentTag ) throws XException
    {
        TagInfo attributes = ( TagInfo ) tagInfo.returnNodeItem( "Attributes", false );
        if ( attributes != null )
        {
            TagInfo[] atrrs = ( TagInfo[] ) attributes.returnNodeItem( "Attribute", true );
            if ( atrrs != null )
            {
                for ( TagInfo atrr : atrrs )
                {
                    verifyAttribute( atrr, parentTag );
                }
            }
        }
    }

    /**
     * add a new connection to diagram
     * 
     * @param diagram
     * @param connectionTag
     * @throws XException
     */
    public void addConnection( XDiagram diagram, TagInfo connectionTag ) throws XException
    {
        // id,original id,destination id are required.

        String id = ( String ) connectionTag.returnPropertyValue( "Id", String.class, false );
        // A blank id adds nothing and raises no error; only verifyConnection reports it.
        if ( id != null && !id.trim().isEmpty() )
        {
            // Nothing is added when isValideID rejects the id.
            if ( isValideID( diagram, id ) )
            {
                String original = ( String ) connectionTag.returnPropertyValue( "Origin-Id", String.class, false );
                if ( null == original || original.trim().isEmpty() )
                {
                    return;
                }
                // The Origin-Id tag is read again as a node, for its arrow attribute. This relies
                // on the tag being present whenever its property value is non-blank.
                TagInfo origin = ( TagInfo ) connectionTag.returnNodeItem( "Origin-Id", false );
                String originArrow = ( String ) origin.returnAttributeValue( "arrow", String.class );
                String destination = ( String ) connectionTag.returnPropertyValue( "Destination-Id", String.class, false );
                if ( null == destination || destination.trim().isEmpty() )
                {
                    return;
                }
                TagInfo destinationTag = ( TagInfo ) connectionTag.returnNodeItem( "Destination-Id", false );
                String destinationArrow = ( String ) destinationTag.returnAttributeValue( "arrow", String.class );
                // Ports are looked up by the same ids as the connection ends. They are found only
                // if the nodes holding them were added to the diagram first, through addNode and
                // its ports.
                XPort originPort = diagram.getXPort( original );
                XPort destinationPort = diagram.getXPort( destination );
                // connect stays false outside strict mode when either port already has a
                // connection. newone then remains null and no connection is created for this tag.
                boolean connect = false;
                XConnection newone = null;
                // When both ids name known ports, the connection joins the port objects. Otherwise
                // it is created from the raw id strings.
                if ( originPort != null && destinationPort != null )
                {
                    // outside strict mode, ports that already carry a connection are not connected again
                    if ( diagram.isStrict() || ( originPort.getXConnection() == null && destinationPort.getXConnection() == null ) )
                    {
                        connect = true;
                    }
                    if ( connect )
                    {
                        newone = diagram.createXConnection( id, originPort, destinationPort );
                    }
                }
                else
                {
                    newone = diagram.createXConnection( id, original, destination );
                }
                // Every setter below runs only when the diagram now holds an item under this id.
                if ( diagram.hasXItemWithIdentifier( id ) )
                {
                    String select = ( String ) connectionTag.returnAttributeValue( "select", String.class );
                    if ( select != null && !select.trim().isEmpty() )
                    {
                        newone.setSelectReference( select );
                    }
                    // The display name is the tag's own text, not a property.
                    String name = connectionTag.getText();
                    if ( name != null && !name.trim().isEmpty() )
                    {
                        newone.setName( name );
                    }
                    XCondition cond = mapFromUIModel_XCondition( connectionTag );
                    if ( cond != null )
                    {
                        newone.setCondition( cond );
                    }
                    String className = ( String ) connectionTag.returnPropertyValue( "Class-Name", String.class, false );
                    if ( className != null && !className.trim().isEmpty() )
                    {
                        newone.setClassName( className );
                    }
                    TagInfo[] findbys = ( TagInfo[] ) connectionTag.returnNodeItem( "Find-By", true );
                    if ( findbys != null )
                    {
                        for ( TagInfo find : findbys )
                        {
                            addFindby( newone, find );
                        }
                    }
                    TagInfo[] conTypes = ( TagInfo[] ) connectionTag.returnNodeItem( "Connection-Type-Reference", true );
                    if ( conTypes != null )
                    {
                        for ( TagInfo conType : conTypes )
                        {
                            addConnectionTypeReference( diagram, newone, conType );
                        }
                    }
                    String text = ( String ) connectionTag.returnPropertyValue( "Text", String.class, false );
                    if ( text != null && !text.trim().isEmpty() )
                    {
                        newone.setText( text );
                    }
                    String color = ( String ) connectionTag.returnPropertyValue( "Color", String.class, false );
                    if ( color != null && !color.trim().isEmpty() )
                    {
                        newone.setColor( color );
                    }
                    String width = ( String ) connectionTag.returnPropertyValue( "Width", String.class, false );
                    if ( width != null && !width.trim().isEmpty() )
                    {
                        newone.setWidthReference( width );
                    }
                    String image = ( String ) connectionTag.returnPropertyValue( "Image", String.class, false );
                    if ( image != null && !image.trim().isEmpty() )
                    {
                        newone.setImage( image );
                    }
                    String dash = ( String ) connectionTag.returnPropertyValue( "Dash", String.class, false );
                    if ( dash != null && !dash.trim().isEmpty() )
                    {
                        newone.setDashReference( dash );
                    }
                    String lineType = ( String ) connectionTag.returnPropertyValue( "Line-Type", String.class, false );
                    if ( lineType != null && !lineType.trim().isEmpty() )
                    {
                        newone.setLineTypeReference( lineType );
                    }
                    String tooltip = ( String ) connectionTag.returnPropertyValue( "Tooltip", String.class, false );
                    if ( tooltip != null && !tooltip.trim().isEmpty() )
                    {
                        newone.setTooltip( tooltip );
                    }
                    // Both arrow references were read from the Origin-Id and Destination-Id tags
                    // above. Each one is set only when it is non-blank.
                    if ( null != originArrow && !originArrow.trim().isEmpty() )
                    {
                        newone.setOriginArrowReference( originArrow );
                    }
                    if ( null != destinationArrow && !destinationArrow.trim().isEmpty() )
                    {
                        newone.setDestinationArrowReference( destinationArrow );
                    }
                    TagInfo attributes = ( TagInfo ) connectionTag.returnNodeItem( "Attributes", false );
                    if ( attributes != null )
                    {
                        TagInfo[] attrs = ( TagInfo[] ) attributes.returnNodeItem( "Attribute", true );
                        if ( attrs != null )
                        {
                            for ( TagInfo attr : attrs )
                            {

                                addAttribute( newone, attr );

                            }
                        }
                    }
                    TagInfo op = ( TagInfo ) connectionTag.returnNodeItem( "Operations", false );
                    if ( op != null )
                    {
                        TagInfo[] operas = ( TagInfo[] ) op.returnNodeItem( "Operation", true );
                        if ( operas != null )
                        {
                            for ( TagInfo opera : operas )
                            {
                                addOperation( newone, opera );
                            }
                        }
                   }
                    String onSelectEvent = ( String ) connectionTag.returnPropertyValue( "On-Select", String.class, false );
                    if ( onSelectEvent != null && !onSelectEvent.trim().isEmpty() )
                    {
                        newone.setOnSelectEvent( onSelectEvent );
                    }
                    String onUnselectEvent = ( String ) connectionTag.returnPropertyValue( "On-Unselect", String.class, false );
                    if ( onUnselectEvent != null && !onUnselectEvent.trim().isEmpty() )
                    {
                        newone.setOnUnselectEvent( onUnselectEvent );
                    }
                }

            }
        }
    }

    /**
     * verify a node tag and its child items
     * 
     * @param nodeTag
     * @throws XException
     */
    private void verifyNode( TagInfo nodeTag ) throws XException
    {
        // ID are required fields
        String id = ( String ) nodeTag.returnPropertyValue( "Id", String.class, false );
        // Id is the only required value on the node itself.
        if ( id == null || id.trim().isEmpty() )
        {
            throw new IEException( MessageFormat.format( "Required field missing: Attribute {0} inside tag {1} is missing", "name", "Node" ) );
        }
        TagInfo[] nodeTypes = ( TagInfo[] ) nodeTag.returnNodeItem( "Node-Type-Reference", true );
        if ( nodeTypes != null )
        {
            for ( TagInfo nodeType : nodeTypes )
            {
                String name = ( String ) nodeType.returnAttributeValue( "name", String.class );
                if ( name == null || name.trim().isEmpty() )
                {
                    throw new IEException( MessageFormat.format( "Required field missing: Attribute {0} inside tag {1} is missing", "name", "Node-Type-Reference" ) );
                }
            }
        }
        TagInfo ports = ( TagInfo ) nodeTag.returnNodeItem( "Ports", false );
        if ( ports != null )
        {
            TagInfo[] tags = ( TagInfo[] ) ports.returnNodeItem( "Port", true );
            if ( tags != null )
            {
                for ( TagInfo port : tags )
                {
                    // Every port needs its own non-blank Id, separate from the node's Id.
                    String obj = ( String ) port.returnPropertyValue( "Id", String.class, false );
                    if ( obj == null || obj.trim().isEmpty() )
                    {
                        throw new IEException( MessageFormat.format( "Required field missing: Attribute {0} inside tag {1} is missing", "Id", "Port" ) );
                    }
                    TagInfo[] typeRefs = ( TagInfo[] ) port.returnNodeItem( "Port-Type-Reference", true );
                    if ( typeRefs != null )
                    {
                        for ( TagInfo nodeType : typeRefs )
                        {
                            String name1 = ( String ) nodeType.returnAttributeValue( "name", String.class );
                            if ( name1 == null || name1.trim().isEmpty() )
                            {
                                throw new IEException( MessageFormat.format( "Required field missing: Attribute {0} inside tag {1} is missing", "name", "Port-Type-Reference" ) );
                            }
                        }
                    }
                    // Port operations go through the same verifyOperation as node and connection
                    // operations.
                    TagInfo op = ( TagInfo ) port.returnNodeItem( "Operations", false );
                    if ( op != null )
                    {
                        TagInfo[] operas = ( TagInfo[] ) op.returnNodeItem( "Operation", true );
                        if ( operas != null )
                        {
                            for ( TagInfo opera : operas )
                            {
                                verifyOperation( opera );
                            }
                        }
                    }
                    // Port attributes are checked with "Port" as the parent tag; the node's own
                    // attributes use "Node" below.
                    verifyAttrForTagInfo( port, "Port" );
                }
            }
        }
        TagInfo op1 = ( TagInfo ) nodeTag.returnNodeItem( "Operations", false );
        if ( op1 != null )
        {
            TagInfo[] operas = ( TagInfo[] ) op1.returnNodeItem( "Operation", true );
            if ( operas != null )
            {
                for ( TagInfo opera : operas )
                {
                    verifyOperation( opera );
                }
            }
        }
        TagInfo LayerAttributes = ( TagInfo ) nodeTag.returnNodeItem( "Layer-Attributes", false );

        if ( LayerAttributes != null )
        {
            TagInfo[] tags = ( TagInfo[] ) LayerAttributes.returnNodeItem( "Attribute", true );
            if ( tags != null )
            {
                for ( TagInfo layerAttr : tags )
                {
                    String name = ( String ) layerAttr.returnPropertyValue( "Name", String.class, false );
                    if ( name == null || name.trim().isEmpty() )
                    {
                        throw new IEException( MessageFormat.format( "Required field missing: Tag {0} inside tag {1} is empty.", "Name", "Layer-Attributes: Attribute" ) );
                    }
                    // Name must be non-blank, but Value only has to be present. An empty Value
                    // passes.
                    String value = ( String ) layerAttr.returnPropertyValue( "Value", String.class, false );
                    if ( value == null )
                    {
                        throw new IEException( MessageFormat.format( "Required field missing: Tag {0} inside tag {1} is missing", "Value", "Layer-Attributes: Attribute" ) );
                    }
                }
            }
        }
        verifyAttrForTagInfo( nodeTag, "Node" );
    }

    /**
     * add a node to diagram
     * 
     * @param diagram
     * @param nodeTag
     * @throws XException
     */
    public void addNode( XDiagram diagram, TagInfo nodeTag ) throws XException
    {
        // A blank id adds nothing and raises no error; only verifyNode reports it.
        String id = ( String ) nodeTag.returnPropertyValue( "Id", String.class, false );
        if ( id == null || id.trim().isEmpty() )
        {
            return;
        }
        if ( isValideID( diagram, id ) )
        {
            XNode newone = diagram.createXNode( id );
            // drag and select are read as XML attributes of the node tag. The other settings are
            // read from child properties.
            String drag = ( String ) nodeTag.returnAttributeValue( "drag", String.class );
            if ( drag != null && !drag.trim().isEmpty() )
            {
                newone.setDragReference( drag );
            }
            String select = ( String ) nodeTag.returnAttributeValue( "select", String.class );
            if ( select != null && !select.trim().isEmpty() )
            {
                newone.setSelectReference( select );
            }
            String name = nodeTag.getText();
            if ( name != null && !name.trim().isEmpty() )
            {
                newone.setName( name );
            }
            XCondition cond = mapFromUIModel_XCondition( nodeTag );
            if ( cond != null )
            {
                newone.setCondition( cond );
            }
            String className = ( String ) nodeTag.returnPropertyValue( "Class-Name", String.class, false );
            if ( className != null && !className.trim().isEmpty() )
            {
                newone.setClassName( className );
            }
            TagInfo[] findbys = ( TagInfo[] ) nodeTag.returnNodeItem( "Find-By", true );
            if ( findbys != null )
            {
                for ( TagInfo find : findbys )
                {
                    addFindby( newone, find );
                }
            }
            TagInfo[] nodeTypes = ( TagInfo[] ) nodeTag.returnNodeItem( "Node-Type-Reference", true );
            if ( nodeTypes != null )
            {
                for ( TagInfo nodeType : nodeTypes )
                {
                    addNodeTypeReference( diagram, newone, nodeType );
                }
            }
            String text = ( String ) nodeTag.returnPropertyValue( "Text", String.class, false );
            if ( text != null && !text.trim().isEmpty() )
            {
                newone.setText( text );
            }
            TagInfo textColorTag = null;
            // The Text child is read a second time as a tag, for its color attribute. The color is
            // set only when that child exists and the attribute is non-blank.
            if ( nodeTag.returnNodeItem( "Text", false ) != null )
            {
                textColorTag = ( TagInfo ) nodeTag.returnNodeItem( "Text", false );
                String textColor = ( String ) textColorTag.returnAttributeValue( "color", String.class );
                if ( textColor != null && !textColor.trim().isEmpty() )
                {
                    newone.setTextColor( textColor );
                }
            }
            String image = ( String ) nodeTag.returnPropertyValue( "Image", String.class, false );
            if ( image != null && !image.trim().isEmpty() )
            {
                newone.setImage( image );
            }
            String background = ( String ) nodeTag.returnPropertyValue( "Background", String.class, false );
            if ( background != null && !background.trim().isEmpty() )
            {
                newone.setBackgroundColor( background );
            }
            String borderColor = ( String ) nodeTag.returnPropertyValue( "Border-Color", String.class, false );
            if ( borderColor != null && !borderColor.trim().isEmpty() )
            {
                newone.setBorderColor( borderColor );
            }
            String borderWidth = ( String ) nodeTag.returnPropertyValue( "Border-Width", String.class, false );
            if ( borderWidth != null && !borderWidth.trim().isEmpty() )
            {
                newone.setBorderWidthReference( borderWidth );
            }
            String centerPorts = ( String ) nodeTag.returnPropertyValue( "Center-Ports", String.class, false );
            if ( centerPorts != null && !centerPorts.trim().isEmpty() )
            {
                newone.setCenterPortsReference( centerPorts );
            }
            String level = ( String ) nodeTag.returnPropertyValue( "Sorting-Level", String.class, false );
            if ( level != null && !level.trim().isEmpty() )
            {
                newone.setLevelReference( level );
            }
            String tooltip = ( String ) nodeTag.returnPropertyValue( "Tooltip", String.class, false );
            if ( tooltip != null && !tooltip.trim().isEmpty() )
            {
                newone.setTooltip( tooltip );
            }
            String x = ( String ) nodeTag.returnPropertyValue( "X", String.class, false );
            if ( x != null && !x.trim().isEmpty() )
            {
                newone.setXReference( x );
            }
            String y = ( String ) nodeTag.returnPropertyValue( "Y", String.class, false );
            if ( y != null && !y.trim().isEmpty() )
            {
                newone.setYReference( y );
            }
            String width = ( String ) nodeTag.returnPropertyValue( "Width", String.class, false );
            if ( width != null && !width.trim().isEmpty() )
            {
                newone.setWidthReference( width );
            }
            String height = ( String ) nodeTag.returnPropertyValue( "Height", String.class, false );
            if ( height != null && !height.trim().isEmpty() )
            {
                newone.setHeightReference( height );
            }
            TagInfo LayerAttributes = ( TagInfo ) nodeTag.returnNodeItem( "Layer-Attributes", false );

            if ( LayerAttributes != null )
            {
                TagInfo[] tags = ( TagInfo[] ) LayerAttributes.returnNodeItem( "Attribute", true );
                if ( tags != null )
                {
                    for ( TagInfo layerAttr : tags )
                    {

                        addLayerAttribute( newone, layerAttr );

                    }
                }
            }
            TagInfo attributes = ( TagInfo ) nodeTag.returnNodeItem( "Attributes", false );
            if ( attributes != null )
            {
                TagInfo[] attrs = ( TagInfo[] ) attributes.returnNodeItem( "Attribute", true );
                if ( attrs != null )
                {
                    for ( TagInfo attr : attrs )
                    {

                        addAttribute( newone, attr );

                    }
                }
            }
            TagInfo op = ( TagInfo ) nodeTag.returnNodeItem( "Operations", false );
            if ( op != null )
            {
                TagInfo[] operas = ( TagInfo[] ) op.returnNodeItem( "Operation", true );
                if ( operas != null )
                {
                    for ( TagInfo opera : operas )
                    {

                        addOperation( newone, opera );

                    }
                }
            }
           
            String onSelectEvent = ( String ) nodeTag.returnPropertyValue( "On-Select", String.class, false );
            if ( onSelectEvent != null && !onSelectEvent.trim().isEmpty() )
            {
                newone.setOnSelectEvent( onSelectEvent );
            }
            String onUnselectEvent = ( String ) nodeTag.returnPropertyValue( "On-Unselect", String.class, false );
            if ( onUnselectEvent != null && !onUnselectEvent.trim().isEmpty() )
            {
                newone.setOnUnselectEvent( onUnselectEvent );
            }
            // Ports are added last, after the node's own settings. Each one receives both the
            // diagram and the new node.
            TagInfo ports = ( TagInfo ) nodeTag.returnNodeItem( "Ports", false );
            if ( ports != null )
            {
                TagInfo[] tags = ( TagInfo[] ) ports.returnNodeItem( "Port", true );
                if ( tags != null )
                {
                    for ( TagInfo port : tags )
                    {
                        addPort( diagram, newone, port );

                    }
                }
            }
        }
    }

    /**
     * add the basic information for a xmap file
     * 
     * @param diagram
     * @param mapTagInfo
     */

    public void commonInitial( XDiagram diagram, TagInfo mapTagInfo ) throws XException
    {
        // Each attribute is read as a Boolean and is null when absent. The defaults are applied
        // further down.
        Boolean dock = ( Boolean ) xMapTag.returnAttributeValue( "dock", Boolean.class );
        Boolean drag = ( Boolean ) xMapTag.returnAttributeValue( "drag", Boolean.class );
        Boolean select = ( Boolean ) xMapTag.returnAttributeValue( "select", Boolean.class );
        Boolean strict = ( Boolean ) xMapTag.returnAttributeValue( "strict", Boolean.class );

        String name = ( String ) xMapTag.returnPropertyValue( "Diagram-Name", String.class, false );
        String solution = ( String ) xMapTag.returnPropertyValue( "Solution", String.class, false );
        String des = ( String ) xMapTag.returnPropertyValue( "Description", String.class, false );

        if ( name != null && !name.trim().isEmpty() )
        {
            diagram.setDiagramName( name );
        }
        if ( solution != null && !solution.trim().isEmpty() )
        {
            diagram.setSolution( solution );
        }
        if ( des != null && !des.trim().isEmpty() )
        {
            diagram.setDescription( des );
        }

        // the dock attribute is the inverse of the diagram's hidden-dock flag
        diagram.setHiddenDock( dock == null ? true : !dock );
        // An absent dock attribute gives hiddenDock true. dock="true" gives false, and
        // dock="false" gives true. Absent drag, select and strict all become false. With strict
        // false, addConnection does not connect ports that already carry a connection.
        diagram.setDrag( drag == null ? false : drag );
        diagram.setSelect( select == null ? false : select );
        diagram.setStrict( strict == null ? false : strict );

    }

}
