/*
 * Converts diagram models to and from XML. exportXDiagram walks an XDiagram and builds a DOM
 * Document, and the importXDiagram overloads parse a file, a string or a Document back into an
 * XDiagram or an XLayer. Both directions use the same tag and attribute name constants, so an
 * exported document uses exactly the names the importer looks up. Export skips blank optional
 * values and trims what it writes. Import reads text through getNodeValue, which joins and
 * normalises whitespace, and it rejects missing required tags or duplicated direct children with
 * IEException. Import order matters: types are created before the items that refer to them, and
 * nodes are created before connections and groups.
 */
package com.hp.ov.activator.xmaps.utils;

import com.hp.ov.activator.xmaps.XException;
import com.hp.ov.activator.xmaps.model.XAttribute;
import com.hp.ov.activator.xmaps.model.XBackgroundImage;
import com.hp.ov.activator.xmaps.model.XBackgroundText;
import com.hp.ov.activator.xmaps.model.XCondition;
import com.hp.ov.activator.xmaps.model.XConnection;
import com.hp.ov.activator.xmaps.model.XConnectionType;
import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XDockOperation;
import com.hp.ov.activator.xmaps.model.XEmbeddedDiagram;
import com.hp.ov.activator.xmaps.model.XFindBy;
import com.hp.ov.activator.xmaps.model.XFindByKey;
import com.hp.ov.activator.xmaps.model.XGroup;
import com.hp.ov.activator.xmaps.model.XGroupType;
import com.hp.ov.activator.xmaps.model.XItem;
import com.hp.ov.activator.xmaps.model.XLayer;
import com.hp.ov.activator.xmaps.model.XNode;
import com.hp.ov.activator.xmaps.model.XNodeType;
import com.hp.ov.activator.xmaps.model.XOperation;
import com.hp.ov.activator.xmaps.model.XOperationType;
import com.hp.ov.activator.xmaps.model.XPort;
import com.hp.ov.activator.xmaps.model.XPortType;
import com.hp.ov.activator.xmaps.utils.xml.XMLHelper;
import com.hp.ov.activator.xmaps.utils.xml.XMLHelperException;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds no state beyond the name constants, so each call works only on the Document and model
 * objects passed in. The public entry points are exportXDiagram for writing, and parseDefinition
 * plus the importXDiagram overloads for reading. Every other method is a private helper for one
 * element kind, named export* or import*, and the DOM lookup helpers sit at the end.
 */
public class IE {

    /**
     * Element names of the XML format. The same constant serves export and import, so renaming one
     * changes both the tag that is written and the tag that is accepted. getElementsByTagName
     * matches whole names, so NODE_TAG does not match Node-Type or Node-Reference.
     */
    public static final String ACTION_TAG = "Action";
    public static final String ATTRIBUTES_TAG = "Attributes";
    public static final String ATTRIBUTE_TAG = "Attribute";
    public static final String ATTRIBUTE_MAPPING_TAG = "Attribute-Mapping";
    public static final String BACKGROUND_IMAGE = "Background-Image";
    public static final String BACKGROUND_TEXT = "Background-Text";
    public static final String BACKGROUND_TAG = "Background";
    public static final String BORDER_COLOR_TAG = "Border-Color";
    public static final String BORDER_STYLE_TAG = "Border-Style";
    public static final String BORDER_WIDTH_TAG = "Border-Width";
    public static final String BOX_BACKGROUND_COLOR_TAG = "Box-Background-Color";
    public static final String BOX_BACKGROUND_COLOR_EVEN_TAG = "Box-Background-Color-Even";
    public static final String BOX_BACKGROUND_COLOR_ODD_TAG = "Box-Background-Color-Odd";
    public static final String BOX_BACKGROUND_COLOR_TITLE_TAG = "Box-Background-Color-Title";
    public static final String BOX_BORDER_COLOR_TAG = "Box-Border-Color";
    public static final String CENTER_PORTS_TAG = "Center-Ports";
    public static final String CLASS_NAME_TAG = "Class-Name";
    public static final String COLLAPSED_TAG = "Collapsed";
    public static final String COLLAPSED_BACKGROUND_TAG = "Collapsed-Background";
    public static final String COLOR_TAG = "Color";
    public static final String CONDITION_TAG = "Condition";
    public static final String CONNECTION_TAG = "Connection";
    public static final String CONNECTION_TYPE_TAG = "Connection-Type";
    public static final String CONNECTION_TYPE_REFERENCE_TAG = "Connection-Type-Reference";
    public static final String DASH_TAG = "Dash";
    public static final String DATASOURCE_TAG = "Datasource";
    public static final String DESCRIPTION_TAG = "Description";
    public static final String DESTINATION_ID_TAG = "Destination-Id";
    public static final String DIAGRAM_TAG = "Diagram";
    public static final String DIAGRAM_REFERENCE_TAG = "Diagram-Reference";
    public static final String DIAGRAM_NAME_TAG = "Diagram-Name";
    public static final String DOCK_OPERATION_TAG = "Dock-Operation";
    public static final String DOCK_OPERATIONS_TAG = "Dock-Operations";
    public static final String EMBEDDED_DIAGRAM_TAG = "Embedded-Diagram";
    public static final String FIND_BY_TAG = "Find-By";
    public static final String FONT_TAG = "Font";
    public static final String FROM_TAG = "From";
    public static final String FRONT_IMAGE_TAG = "Front-Image";
    public static final String GROUP_TAG = "Group";
    public static final String GROUP_TYPE_TAG = "Group-Type";
    public static final String GROUP_TYPE_REFERENCE_TAG = "Group-Type-Reference";
    public static final String HEIGHT_TAG = "Height";
    public static final String HIDDEN_TAG = "Hidden";
    public static final String ID_TAG = "Id";
    public static final String IMAGE_TAG = "Image";
    public static final String INITIAL_CASE_PACKET_TAG = "Initial-Case-Packet";
    public static final String KEY_TAG = "Key";
    public static final String LAYERS_TAG = "Layers";
    public static final String LAYER_ATTRIBUTES_TAG = "Layer-Attributes";
    public static final String LINE_TYPE_TAG = "Line-Type";
    public static final String METHOD_TAG = "Method";
    public static final String NAME_TAG = "Name";
    public static final String NODE_TAG = "Node";
    public static final String NODE_REFERENCE_TAG = "Node-Reference";
    public static final String NODE_REFERENCES_TAG = "Node-References";
    public static final String NODE_TYPE_TAG = "Node-Type";
    public static final String NODE_TYPE_REFERENCE_TAG = "Node-Type-Reference";
    public static final String ON_COLLAPSE_TAG = "On-Collapse";
    public static final String ON_DRAG_END_TAG = "On-Drag-End";
    public static final String ON_DRAG_START_TAG = "On-Drag-Start";
    public static final String ON_EXPAND_TAG = "On-Expand";
    public static final String ON_SELECT_TAG = "On-Select";
    public static final String ON_SELECT_MULTIPLE_END_TAG = "On-Select-Multiple-End";
    public static final String ON_SELECT_MULTIPLE_START_TAG = "On-Select-Multiple-Start";
    public static final String ON_UNSELECT_TAG = "On-Unselect";
    public static final String OPERATION_TAG = "Operation";
    public static final String OPERATION_TYPE_TAG = "Operation-Type";
    public static final String OPERATION_TYPE_NAME_TAG = "Operation-Type-Name";
    public static final String OPERATIONS_TAG = "Operations";
    public static final String ORIGIN_ID_TAG = "Origin-Id";
    public static final String PORT_TAG = "Port";
    public static final String PORT_TYPE_TAG = "Port-Type";
    public static final String PORT_TYPE_REFERENCE_TAG = "Port-Type-Reference";
    public static final String PORTS_TAG = "Ports";
    public static final String SCRIPT_TAG = "Script";
    public static final String SOLUTION_TAG = "Solution";
    public static final String SORTING_LEVEL_TAG = "Sorting-Level";
    public static final String TEXT_TAG = "Text";
    public static final String TITLE_TAG = "Title";
    public static final String TO_TAG = "To";
    public static final String TOOLTIP_TAG = "Tooltip";
    public static final String VALUE_TAG = "Value";
    public static final String VARIABLE_VALUE_TAG = "Variable-Value";
    public static final String WIDTH_TAG = "Width";
    public static final String X_TAG = "X";
    public static final String Y_TAG = "Y";
    /**
     * Attribute names, read with Element.getAttribute. That method returns an empty string rather
     * than null when the attribute is absent, so the importer treats a blank value the same as a
     * missing one.
     */
    public static final String ALT_ATT = "alt";
    public static final String ARROW_ATT = "arrow";
    public static final String COLOR_ATT = "color";
    /**
     * The dock attribute holds the inverse of the diagram's hidden-dock flag. Export writes
     * !isHiddenDock() and import stores !Boolean(dock), so dock="true" means the dock is shown.
     */
    public static final String DOCK_ATT = "dock";
    public static final String DRAG_ATT = "drag";
    public static final String NAME_ATT = "name";
    public static final String ROLE_ATT = "role";
    public static final String SELECT_ATT = "select";
    public static final String SOLUTION_ATT = "solution";
    public static final String STRICT_ATT = "strict";
    public static final String TOGGLE_ATT = "toggle";
    public static final String TOGGLED_ATT = "toggled";
    public static final String TYPE_ATT = "type";

    /**
     * Builds a new Document whose single root is a Diagram element. The four flags go in as
     * attributes, and everything else becomes child elements appended in a fixed order. Blank
     * optional strings are omitted and non-blank ones are trimmed. A layer (isLayer) gets only its
     * name, solution, description and a Layers block. Any other diagram gets its full content,
     * with the type definitions written before the nodes, connections and groups that name them.
     */
    public static Document exportXDiagram(XDiagram diagram) {
        // Every element below is created by this one Document, because DOM refuses to append a
        // node that a different Document created.
        Document document = XMLHelper.newDocument();
        Element diagramElement = document.createElement(DIAGRAM_TAG);
        // Dock, drag, select, strict
        diagramElement.setAttribute(DOCK_ATT, !diagram.isHiddenDock() + "");
        // Boolean + "" gives "true" or "false". Drag, select and strict are written on every
        // export, and so is dock just above, so the importer always finds all four attributes on
        // an exported root and sets each flag explicitly.
        diagramElement.setAttribute(DRAG_ATT, diagram.isDrag() + "");
        diagramElement.setAttribute(SELECT_ATT, diagram.isSelect() + "");
        diagramElement.setAttribute(STRICT_ATT, diagram.isStrict() + "");
        // Diagram name
        String diagramName = diagram.getDiagramName();
        // A null or whitespace-only name is left out entirely rather than written as an empty
        // element. The same blank check repeats for each optional string below.
        if (diagramName != null && !diagramName.trim().isEmpty()) {
            Element diagramNameElement = document.createElement(DIAGRAM_NAME_TAG);
            diagramNameElement.appendChild(document.createTextNode(diagramName.trim()));
            diagramElement.appendChild(diagramNameElement);
        }
        // Solution
        String solution = diagram.getSolution();
        // Diagram-Name, Solution and Description are written before the layer split because both
        // import branches read them. For a layer they are the only values written besides the
        // Layers block.
        if (solution != null && !solution.trim().isEmpty()) {
            Element solutionElement = document.createElement(SOLUTION_TAG);
            solutionElement.appendChild(document.createTextNode(solution.trim()));
            diagramElement.appendChild(solutionElement);
        }
        // Description
        String description = diagram.getDescription();
        if (description != null && !description.trim().isEmpty()) {
            Element descriptionElement = document.createElement(DESCRIPTION_TAG);
            descriptionElement.appendChild(document.createTextNode(description.trim()));
            diagramElement.appendChild(descriptionElement);
        }
        // A layer is exported as a list of references only. The cast needs the diagram to be an
        // XLayer whenever isLayer() returns true, or a ClassCastException follows.
        if (diagram.isLayer()) {
            diagramElement.appendChild(exportLayers((XLayer) diagram, document));
        } else {
            // Name
            String name = diagram.getName();
            if (name != null && !name.trim().isEmpty()) {
                Element nameElement = document.createElement(NAME_TAG);
                nameElement.appendChild(document.createTextNode(name.trim()));
                diagramElement.appendChild(nameElement);
            }
            // Id
            String id = diagram.getId();
            // Id is always written, as an empty element when the id is blank, because
            // importXDiagram throws when a non-layer Diagram has no direct Id child.
            Element idElement = document.createElement(ID_TAG);
            idElement.appendChild(document.createTextNode(id != null && !id.trim().isEmpty() ? id.trim() : ""));
            diagramElement.appendChild(idElement);
            // Datasource
            String datasourceName = diagram.getDatasourceName();
            if (datasourceName != null && !datasourceName.trim().isEmpty()) {
                Element datasourceElement = document.createElement(DATASOURCE_TAG);
                datasourceElement.appendChild(document.createTextNode(datasourceName.trim()));
                diagramElement.appendChild(datasourceElement);
            }
            // Class name
            String className = diagram.getClassName();
            // Class-Name and the Find-By elements that follow are written as direct children of
            // Diagram. The importer reads only direct children for these, so a node's own
            // Class-Name never lands on the diagram.
            if (className != null && !className.trim().isEmpty()) {
                Element classNameElement = document.createElement(CLASS_NAME_TAG);
                classNameElement.appendChild(document.createTextNode(className.trim()));
                diagramElement.appendChild(classNameElement);
            }
            // Find by(s)
            XFindBy[] findBys = diagram.getFindBys();
            // A null array from getFindBys writes nothing. Otherwise each XFindBy becomes its own
            // Find-By element through exportFindBy, in array order.
            if (findBys != null) {
                for (XFindBy findBy : findBys) {
                    diagramElement.appendChild(exportFindBy(findBy, document));
                }
            }
            // Title
            String title = diagram.getTitle();
            if (title != null && !title.trim().isEmpty()) {
                Element titleElement = document.createElement(TITLE_TAG);
                titleElement.appendChild(document.createTextNode(title.trim()));
                diagramElement.appendChild(titleElement);
            }
            // Background
            String backgroundColor = diagram.getBackgroundColor();
            if (backgroundColor != null && !backgroundColor.trim().isEmpty()) {
                Element backgroundElement = document.createElement(BACKGROUND_TAG);
                backgroundElement.appendChild(document.createTextNode(backgroundColor.trim()));
                diagramElement.appendChild(backgroundElement);
            }
            // Border color
            String borderColor = diagram.hasBorderColor() ? diagram.getBorderColor() : null;
            // Border color and style are read only when hasBorderColor or hasBorderStyle reports a
            // value. Otherwise the null skips the element and the getter is never called.
            if (borderColor != null && !borderColor.trim().isEmpty()) {
                Element borderColorElement = document.createElement(BORDER_COLOR_TAG);
                borderColorElement.appendChild(document.createTextNode(borderColor.trim()));
                diagramElement.appendChild(borderColorElement);
            }
            // Border width
            String borderWidth = diagram.getBorderWidthReference();
            // The width goes out as the stored reference string rather than as a parsed number.
            // Import stores that string before it tries to parse it, so a non-numeric width
            // survives a round trip while the integer width stays unset.
            if (borderWidth != null && !borderWidth.trim().isEmpty()) {
                Element borderWidthElement = document.createElement(BORDER_WIDTH_TAG);
                borderWidthElement.appendChild(document.createTextNode(borderWidth.trim()));
                diagramElement.appendChild(borderWidthElement);
            }
            // Border style
            String borderStyle = diagram.hasBorderStyle() ? diagram.getBorderStyle() : null;
            if (borderStyle != null && !borderStyle.trim().isEmpty()) {
                Element borderStyleElement = document.createElement(BORDER_STYLE_TAG);
                borderStyleElement.appendChild(document.createTextNode(borderStyle.trim()));
                diagramElement.appendChild(borderStyleElement);
            }
            // Box Background
            String boxBackgroundColor = diagram.getBoxBackgroundColor();
            // The five box color settings are independent. Each is written only when its own
            // getter returns non-blank text, and the importer restores each through the matching
            // setter.
            if (boxBackgroundColor != null && !boxBackgroundColor.trim().isEmpty()) {
                Element boxBackgroundColorElement = document.createElement(BOX_BACKGROUND_COLOR_TAG);
                boxBackgroundColorElement.appendChild(document.createTextNode(boxBackgroundColor.trim()));
                diagramElement.appendChild(boxBackgroundColorElement);
            }
            // Box Background Title
            String boxBackgroundColorTitle = diagram.getBoxBackgroundColorTitle();
            if (boxBackgroundColorTitle != null && !boxBackgroundColorTitle.trim().isEmpty()) {
                Element boxBackgroundColorTitleElement = document.createElement(BOX_BACKGROUND_COLOR_TITLE_TAG);
                boxBackgroundColorTitleElement.appendChild(document.createTextNode(boxBackgroundColorTitle.trim()));
                diagramElement.appendChild(boxBackgroundColorTitleElement);
            }
            // Box Background Odd
            String boxBackgroundColorOdd = diagram.getBoxBackgroundColorOdd();
            if (boxBackgroundColorOdd != null && !boxBackgroundColorOdd.trim().isEmpty()) {
                Element boxBackgroundColorOddElement = document.createElement(BOX_BACKGROUND_COLOR_ODD_TAG);
                boxBackgroundColorOddElement.appendChild(document.createTextNode(boxBackgroundColorOdd.trim()));
                diagramElement.appendChild(boxBackgroundColorOddElement);
            }
            // Box Background Even
            String boxBackgroundColorEven = diagram.getBoxBackgroundColorEven();
            if (boxBackgroundColorEven != null && !boxBackgroundColorEven.trim().isEmpty()) {
                Element boxBackgroundColorEvenElement = document.createElement(BOX_BACKGROUND_COLOR_EVEN_TAG);
                boxBackgroundColorEvenElement.appendChild(document.createTextNode(boxBackgroundColorEven.trim()));
                diagramElement.appendChild(boxBackgroundColorEvenElement);
            }
            // Box Border color
            String boxBorderColor = diagram.getBoxBorderColor();
            if (boxBorderColor != null && !boxBorderColor.trim().isEmpty()) {
                Element boxBorderColorElement = document.createElement(BOX_BORDER_COLOR_TAG);
                boxBorderColorElement.appendChild(document.createTextNode(boxBorderColor.trim()));
                diagramElement.appendChild(boxBorderColorElement);
            }
            // Scripts
            String[] scripts = diagram.getScripts();
            if (scripts != null) {
                // Each non-blank script gets its own Script element. Null or blank entries in the
                // array are skipped, so fewer elements than array entries may be written.
                for (String script : scripts) {
                    if (script != null && !script.trim().isEmpty()) {
                        Element scriptElement = document.createElement(SCRIPT_TAG);
                        scriptElement.appendChild(document.createTextNode(script.trim()));
                        diagramElement.appendChild(scriptElement);
                    }
                }
            }
            // Operation types
            XOperationType[] operationTypes = diagram.getOperationTypes();
            if (operationTypes != null) {
                for (XOperationType operationType : operationTypes) {
                    // Operation types are written as Operation-Type-Name elements with Name and
                    // Description children. That is the tag importOperationTypes collects from the
                    // whole Diagram subtree.
                    Element operationTypeElement = exportOperationType(operationType, document);
                    if (operationTypeElement != null) {
                        diagramElement.appendChild(operationTypeElement);
                    }
                }
            }
            // Attributes
            Element attributesElement = exportAttributes(diagram, document);
            // exportAttributes, exportOperations and exportDockOperations return null when there
            // is nothing to write. An empty list therefore produces no wrapper element at all, and
            // the importer sees no Attributes, Operations or Dock-Operations child.
            if (attributesElement != null) {
                diagramElement.appendChild(attributesElement);
            }
            // Operations
            Element operationsElement = exportOperations(diagram, document);
            if (operationsElement != null) {
                diagramElement.appendChild(operationsElement);
            }
            // Dock operations
            Element dockOperationsElement = exportDockOperations(diagram, document);
            if (dockOperationsElement != null) {
                diagramElement.appendChild(dockOperationsElement);
            }
            // Events
            String onSelectEvent = diagram.getOnSelectEvent();
            // Each event handler string becomes its own element only when it is non-blank. The
            // order here differs from the import order, which does not matter because the import
            // looks up each tag by name.
            if (onSelectEvent != null && !onSelectEvent.trim().isEmpty()) {
                Element onSelectElement = document.createElement(ON_SELECT_TAG);
                onSelectElement.appendChild(document.createTextNode(onSelectEvent.trim()));
                diagramElement.appendChild(onSelectElement);
            }
            String onUnselectEvent = diagram.getOnUnselectEvent();
            if (onUnselectEvent != null && !onUnselectEvent.trim().isEmpty()) {
                Element onUnselectElement = document.createElement(ON_UNSELECT_TAG);
                onUnselectElement.appendChild(document.createTextNode(onUnselectEvent.trim()));
                diagramElement.appendChild(onUnselectElement);
            }
            String onCollapseEvent = diagram.getOnCollapseEvent();
            if (onCollapseEvent != null && !onCollapseEvent.trim().isEmpty()) {
                Element onCollapseElement = document.createElement(ON_COLLAPSE_TAG);
                onCollapseElement.appendChild(document.createTextNode(onCollapseEvent.trim()));
                diagramElement.appendChild(onCollapseElement);
            }
            String onExpandEvent = diagram.getOnExpandEvent();
            if (onExpandEvent != null && !onExpandEvent.trim().isEmpty()) {
                Element onExpandElement = document.createElement(ON_EXPAND_TAG);
                onExpandElement.appendChild(document.createTextNode(onExpandEvent.trim()));
                diagramElement.appendChild(onExpandElement);
            }
            String onSelectMultipleStartEvent = diagram.getOnSelectMultipleStartEvent();
            if (onSelectMultipleStartEvent != null && !onSelectMultipleStartEvent.trim().isEmpty()) {
                Element onSelectMultipleStartElement = document.createElement(ON_SELECT_MULTIPLE_START_TAG);
                onSelectMultipleStartElement.appendChild(document.createTextNode(onSelectMultipleStartEvent.trim()));
                diagramElement.appendChild(onSelectMultipleStartElement);
            }
            String onSelectMultipleEndEvent = diagram.getOnSelectMultipleEndEvent();
            if (onSelectMultipleEndEvent != null && !onSelectMultipleEndEvent.trim().isEmpty()) {
                Element onSelectMultipleEndElement = document.createElement(ON_SELECT_MULTIPLE_END_TAG);
                onSelectMultipleEndElement.appendChild(document.createTextNode(onSelectMultipleEndEvent.trim()));
                diagramElement.appendChild(onSelectMultipleEndElement);
            }
            String onDragStartEvent = diagram.getOnDragStartEvent();
            if (onDragStartEvent != null && !onDragStartEvent.trim().isEmpty()) {
                Element onDragStartElement = document.createElement(ON_DRAG_START_TAG);
                onDragStartElement.appendChild(document.createTextNode(onDragStartEvent.trim()));
                diagramElement.appendChild(onDragStartElement);
            }
            String onDragEndEvent = diagram.getOnDragEndEvent();
            if (onDragEndEvent != null && !onDragEndEvent.trim().isEmpty()) {
                Element onDragEndElement = document.createElement(ON_DRAG_END_TAG);
                onDragEndElement.appendChild(document.createTextNode(onDragEndEvent.trim()));
                diagramElement.appendChild(onDragEndElement);
            }
            // Node types
            XNodeType[] nodeTypes = diagram.getAllXNodeTypes();
            // Type definitions are written one element per type, each with its name as an
            // attribute. The importer gathers all types before it reads any item. What lets type
            // references resolve is that each name is defined somewhere under Diagram, not where
            // the definition sits in this output.
            if (nodeTypes != null) {
                for (XNodeType nodeType : nodeTypes) {
                    diagramElement.appendChild(exportXNodeType(nodeType, document));
                }
            }
            // Port types
            XPortType[] portTypes = diagram.getAllXPortTypes();
            if (portTypes != null) {
                for (XPortType portType : portTypes) {
                    diagramElement.appendChild(exportXPortType(portType, document));
                }
            }
            // Connection types
            XConnectionType[] connectionTypes = diagram.getAllXConnectionTypes();
            if (connectionTypes != null) {
                for (XConnectionType connectionType : connectionTypes) {
                    diagramElement.appendChild(exportXConnectionType(connectionType, document));
                }
            }
            // Group types
            XGroupType[] groupTypes = diagram.getAllXGroupTypes();
            if (groupTypes != null) {
                for (XGroupType groupType : groupTypes) {
                    diagramElement.appendChild(exportXGroupType(groupType, document));
                }
            }
            // Embedded diagrams
            XEmbeddedDiagram[] embeddedDiagrams = diagram.getEmbeddedDiagrams();
            // Embedded diagrams are written before nodes. The importer collects Embedded-Diagram
            // elements from the whole subtree, and each one needs a non-blank name attribute to
            // import.
            if (embeddedDiagrams != null) {
                for (XEmbeddedDiagram embeddedDiagram : embeddedDiagrams) {
                    diagramElement.appendChild(exportXEmbeddedDiagram(embeddedDiagram, document));
                }
            }
            // Nodes
            XNode[] nodes = diagram.getAllXNodes();
            // Ports are not listed here. Each XNode writes its own ports inside a Ports element,
            // and the importer creates them while it imports the owning node.
            if (nodes != null) {
                for (XNode node : nodes) {
                    diagramElement.appendChild(exportXNode(node, document));
                }
            }
            // Connections
            XConnection[] connections = diagram.getAllXConnections();
            // Connections follow nodes. Each connection names its ends by Origin-Id and
            // Destination-Id, which the importer resolves against ports that already exist.
            if (connections != null) {
                for (XConnection connection : connections) {
                    diagramElement.appendChild(exportXConnection(connection, document));
                }
            }
            // Background texts
            XBackgroundText[] backgroundTexts = diagram.getAllXBackgroundTexts();
            // Each background text gets its Id and Text written unconditionally, and each
            // background image below gets its Id and Image, so every exported item has the
            // elements its importer reads first.
            if (backgroundTexts != null) {
                for (XBackgroundText backgroundText : backgroundTexts) {
                    diagramElement.appendChild(exportXBackgroundText(backgroundText, document));
                }
            }
            // Background images
            XBackgroundImage[] backgroundImages = diagram.getAllXBackgroundImages();
            if (backgroundImages != null) {
                for (XBackgroundImage backgroundImage : backgroundImages) {
                    diagramElement.appendChild(exportXBackgroundImage(backgroundImage, document));
                }
            }
            // Groups
            XGroup[] groups = diagram.getAllXGroups();
            // Groups list their member nodes by identifier in Node-References rather than
            // embedding them, so each node is written only once, above.
            if (groups != null) {
                for (XGroup group : groups) {
                    diagramElement.appendChild(exportXGroup(group, document));
                }
            }
            // Initial case packet
            Element initialCasePacketElement = exportInitialCasePacket(diagram, document);
            // The Initial-Case-Packet element is omitted when the diagram has no variable names.
            if (initialCasePacketElement != null) {
                diagramElement.appendChild(initialCasePacketElement);
            }
        }
        // The root is attached only after it is complete, so the returned Document has Diagram as
        // its document element.
        document.appendChild(diagramElement);
        return document;
    }

    /**
     * Writes one Diagram-Reference per reference. The name attribute is always present, and
     * solution is written only when non-blank. Parameter mappings become Attribute-Mapping
     * elements with From and To children. importLayers reads them back into a map and throws if
     * either side is empty, so a blank key or value written here does not import again.
     */
    private static Element exportLayers(XLayer layer, Document document) {
        Element layersElement = document.createElement(LAYERS_TAG);
        XLayer.XDiagramReference[] diagramReferences = layer.getAllDiagramReferences();
        if (diagramReferences != null) {
            for (XLayer.XDiagramReference diagramReference : diagramReferences) {
                Element diagramReferenceElement = document.createElement(DIAGRAM_REFERENCE_TAG);
                String name = diagramReference.getName();
                // The name is always set, as an empty string when blank. On import, getAttribute
                // returns that same empty string whether the attribute is empty or absent.
                diagramReferenceElement.setAttribute(NAME_ATT, name != null && !name.trim().isEmpty() ? name.trim() : "");
                String solution = diagramReference.getSolution();
                if (solution != null && !solution.trim().isEmpty()) {
                    diagramReferenceElement.setAttribute(SOLUTION_ATT, solution.trim());
                }
                // Attribute-Mappings
                if (diagramReference.hasParameterMappings()) {
                    Map<String, String> parameterMappings = diagramReference.getParameterMappings();
                    // Element order follows the map's own key iteration order.
                    for (String from : parameterMappings.keySet()) {
                        Element attributeMappingElement = document.createElement(ATTRIBUTE_MAPPING_TAG);
                        Element fromElement = document.createElement(FROM_TAG);
                        fromElement.appendChild(document.createTextNode(from != null && !from.trim().isEmpty() ? from.trim() : ""));
                        attributeMappingElement.appendChild(fromElement);
                        String to = parameterMappings.get(from);
                        Element toElement = document.createElement(TO_TAG);
                        toElement.appendChild(document.createTextNode(to != null && !to.trim().isEmpty() ? to.trim() : ""));
                        attributeMappingElement.appendChild(toElement);
                        diagramReferenceElement.appendChild(attributeMappingElement);
                    }
                }
                layersElement.appendChild(diagramReferenceElement);
            }
        }
        return layersElement;
    }

    /**
     * Returns null when the diagram has no variables, so the caller adds no element. For each name
     * the value is fetched with getVariable. A null or blank name or value is written as an empty
     * Name or Value element.
     */
    private static Element exportInitialCasePacket(XDiagram diagram, Document document) {
        Element initialCasePacketElement = null;
        String[] variableNames = diagram.getVariableNames();
        if (variableNames != null && variableNames.length > 0) {
            initialCasePacketElement = document.createElement(INITIAL_CASE_PACKET_TAG);
            for (String variableName : variableNames) {
                String variableValue = diagram.getVariable(variableName);
                Element variableValueElement = document.createElement(VARIABLE_VALUE_TAG);
                Element nameElement = document.createElement(NAME_TAG);
                // Blank names are written as empty Name elements. importInitialCasePacket throws
                // on those, so such a variable does not survive an export followed by an import.
                nameElement.appendChild(document.createTextNode(variableName != null && !variableName.trim().isEmpty() ? variableName.trim() : ""));
                variableValueElement.appendChild(nameElement);
                Element valueElement = document.createElement(VALUE_TAG);
                valueElement.appendChild(document.createTextNode(variableValue != null && !variableValue.trim().isEmpty() ? variableValue.trim() : ""));
                variableValueElement.appendChild(valueElement);
                initialCasePacketElement.appendChild(variableValueElement);
            }
        }
        return initialCasePacketElement;
    }

    /**
     * Writes an Embedded-Diagram with the diagram name as its name attribute and the solution only
     * when non-blank. Id and Collapsed are always written. Colors, images and coordinates are
     * written only when non-blank.
     */
    private static Element exportXEmbeddedDiagram(XEmbeddedDiagram embeddedDiagram, Document document) {
        Element embeddedDiagramElement = document.createElement(EMBEDDED_DIAGRAM_TAG);
        embeddedDiagramElement.setAttribute(NAME_ATT, embeddedDiagram.getDiagramName() + "");
        if (embeddedDiagram.getSolution() != null && !embeddedDiagram.getSolution().trim().isEmpty()) {
            embeddedDiagramElement.setAttribute(SOLUTION_ATT, embeddedDiagram.getSolution() + "");
        }
        // Id
        String id = embeddedDiagram.getId();
        Element idElement = document.createElement(ID_TAG);
        // Id is written unconditionally, empty when blank. On import an absent Id element gives a
        // null id to createXEmbeddedDiagram.
        idElement.appendChild(document.createTextNode(id != null && !id.trim().isEmpty() ? id.trim() : ""));
        embeddedDiagramElement.appendChild(idElement);
        // Background
        String backgroundColor = embeddedDiagram.getBackgroundColor();
        if (backgroundColor != null && !backgroundColor.trim().isEmpty()) {
            Element backgroundElement = document.createElement(BACKGROUND_TAG);
            backgroundElement.appendChild(document.createTextNode(backgroundColor.trim()));
            embeddedDiagramElement.appendChild(backgroundElement);
        }
        // Collapsed background
        String collapsedColor = embeddedDiagram.getCollapsedColor();
        if (collapsedColor != null && !collapsedColor.trim().isEmpty()) {
            Element collapsedBackgroundElement = document.createElement(COLLAPSED_BACKGROUND_TAG);
            collapsedBackgroundElement.appendChild(document.createTextNode(collapsedColor.trim()));
            embeddedDiagramElement.appendChild(collapsedBackgroundElement);
        }
        // Front image
        String frontImage = embeddedDiagram.getFrontImage();
        if (frontImage != null && !frontImage.trim().isEmpty()) {
            Element frontImageElement = document.createElement(FRONT_IMAGE_TAG);
            frontImageElement.appendChild(document.createTextNode(frontImage.trim()));
            embeddedDiagramElement.appendChild(frontImageElement);
        }
        // Image
        String image = embeddedDiagram.getImage();
        if (image != null && !image.trim().isEmpty()) {
            Element imageElement = document.createElement(IMAGE_TAG);
            imageElement.appendChild(document.createTextNode(image.trim()));
            embeddedDiagramElement.appendChild(imageElement);
        }
        // Collapsed
        Element collapsedElement = document.createElement(COLLAPSED_TAG);
        // isCollapsed() + "" gives "true" or "false". importEmbeddedDiagram reads it back with
        // Boolean.parseBoolean, so the flag round-trips exactly.
        collapsedElement.appendChild(document.createTextNode(embeddedDiagram.isCollapsed() + ""));
        embeddedDiagramElement.appendChild(collapsedElement);
        // X
        String x = embeddedDiagram.getXReference();
        // X and Y are the stored reference strings. importEmbeddedDiagram keeps the string as the
        // reference and sets the integer only when it parses.
        if (x != null && !x.trim().isEmpty()) {
            Element xElement = document.createElement(X_TAG);
            xElement.appendChild(document.createTextNode(x.trim()));
            embeddedDiagramElement.appendChild(xElement);
        }
        // Y
        String y = embeddedDiagram.getYReference();
        if (y != null && !y.trim().isEmpty()) {
            Element yElement = document.createElement(Y_TAG);
            yElement.appendChild(document.createTextNode(y.trim()));
            embeddedDiagramElement.appendChild(yElement);
        }
        return embeddedDiagramElement;
    }

    /**
     * Name and Description are always written, as empty elements when blank. importOperationTypes
     * requires a non-empty Name and accepts a missing or empty Description.
     */
    private static Element exportOperationType(XOperationType operationType, Document document) {
        Element operationTypeElement = document.createElement(OPERATION_TYPE_NAME_TAG);
        String name = operationType.getName();
        Element nameElement = document.createElement(NAME_TAG);
        nameElement.appendChild(document.createTextNode(name != null && !name.trim().isEmpty() ? name.trim() : ""));
        operationTypeElement.appendChild(nameElement);
        String description = operationType.getDescription();
        Element descriptionElement = document.createElement(DESCRIPTION_TAG);
        descriptionElement.appendChild(document.createTextNode(description != null && !description.trim().isEmpty() ? description.trim() : ""));
        operationTypeElement.appendChild(descriptionElement);
        return operationTypeElement;
    }

    /**
     * Condition is optional and comes first, followed by Method and one Key per key. The method
     * and key text are written untrimmed, but on import they pass through getNodeValue, which
     * trims them, so surrounding whitespace does not survive a round trip.
     */
    private static Element exportFindBy(XFindBy findBy, Document document) {
        Element findByElement = document.createElement(FIND_BY_TAG);
        // Condition
        Element conditionElement = exportCondition(findBy.getCondition(), document);
        if (conditionElement != null) {
            findByElement.appendChild(conditionElement);
        }
        // Method
        String method = findBy.getMethod();
        Element methodElement = document.createElement(METHOD_TAG);
        methodElement.appendChild(document.createTextNode(method != null && !method.trim().isEmpty() ? method : ""));
        findByElement.appendChild(methodElement);
        // Keys
        XFindByKey[] keys = findBy.getKeys();
        if (keys != null) {
            for (XFindByKey key : keys) {
                Element keyElement = document.createElement(KEY_TAG);
                String keyClassName = key.getKeyClassName();
                if (keyClassName != null && !keyClassName.trim().isEmpty()) {
                    // The type attribute is written only when the key has a class name. When it is
                    // missing, import reads an empty string and stores that as the key's type.
                    keyElement.setAttribute(TYPE_ATT, keyClassName);
                }
                String keyValue = key.getKey();
                keyElement.appendChild(document.createTextNode(keyValue != null && !keyValue.trim().isEmpty() ? keyValue : ""));
                findByElement.appendChild(keyElement);
            }
        }
        return findByElement;
    }

    /**
     * Returns null for a null condition, so callers add nothing. Otherwise the role goes into the
     * role attribute when non-blank, and the condition text becomes the element body, empty when
     * blank. importCondition turns an element whose text and role are both blank back into null.
     */
    private static Element exportCondition(XCondition condition, Document document) {
        Element conditionElement = null;
        if (condition != null) {
            conditionElement = document.createElement(CONDITION_TAG);
            String role = condition.getRole();
            if (role != null && !role.trim().isEmpty()) {
                conditionElement.setAttribute(ROLE_ATT, role);
            }
            String conditionValue = condition.getCondition();
            conditionElement.appendChild(document.createTextNode(conditionValue != null && !conditionValue.trim().isEmpty() ? conditionValue : ""));
        }
        return conditionElement;
    }

    /**
     * Same layout as exportAttributes, but under Layer-Attributes. Returns null for a null or
     * empty array. A null value is written as an empty Value element.
     */
    private static Element exportLayerAttributes(XItem item, Document document) {
        Element layerAttributesElement = null;
        XAttribute[] layerAttributes = item.getLayerAttributes();
        if (layerAttributes != null && layerAttributes.length > 0) {
            layerAttributesElement = document.createElement(LAYER_ATTRIBUTES_TAG);
            for (XAttribute attribute : layerAttributes) {
                Element attributeElement = document.createElement(ATTRIBUTE_TAG);
                Element nameElement = document.createElement(NAME_TAG);
                nameElement.appendChild(document.createTextNode(attribute.getName()));
                attributeElement.appendChild(nameElement);
                Element valueElement = document.createElement(VALUE_TAG);
                valueElement.appendChild(document.createTextNode(attribute.getValue() == null ? "" : attribute.getValue().toString()));
                attributeElement.appendChild(valueElement);
                layerAttributesElement.appendChild(attributeElement);
            }
        }
        return layerAttributesElement;
    }

    /**
     * Returns null when the item has no attributes. Each attribute becomes an Attribute element
     * with Name and Value children. The value is written through toString(), so a non-string value
     * comes back from import as its string form.
     */
    private static Element exportAttributes(XItem item, Document document) {
        Element attributesElement = null;
        XAttribute[] attributes = item.getAttributes();
        if (attributes != null && attributes.length > 0) {
            attributesElement = document.createElement(ATTRIBUTES_TAG);
            for (XAttribute attribute : attributes) {
                Element attributeElement = document.createElement(ATTRIBUTE_TAG);
                Element nameElement = document.createElement(NAME_TAG);
                nameElement.appendChild(document.createTextNode(attribute.getName()));
                attributeElement.appendChild(nameElement);
                Element valueElement = document.createElement(VALUE_TAG);
                valueElement.appendChild(document.createTextNode(attribute.getValue() == null ? "" : attribute.getValue().toString()));
                attributeElement.appendChild(valueElement);
                attributesElement.appendChild(attributeElement);
            }
        }
        return attributesElement;
    }

    /**
     * Returns null when there are no operations. Each Operation always carries Name and Action,
     * empty when blank, plus an optional Condition and an optional Operation-Type.
     * importOperations throws on an empty Name or Action, so an operation with either one blank
     * does not import back.
     */
    private static Element exportOperations(XItem item, Document document) {
        Element operationsElement = null;
        XOperation[] operations = item.getOperations();
        if (operations != null && operations.length > 0) {
            operationsElement = document.createElement(OPERATIONS_TAG);
            for (XOperation operation : operations) {
                Element operationElement = document.createElement(OPERATION_TAG);
                // Name
                Element nameElement = document.createElement(NAME_TAG);
                // Name and Action are written even when blank, as empty elements. The importer
                // therefore reports an empty-tag error rather than a missing-tag error for such an
                // operation.
                nameElement.appendChild(document.createTextNode(operation.getName() != null && !operation.getName().trim().isEmpty() ? operation.getName().trim() : ""));
                operationElement.appendChild(nameElement);
                // Condition
                Element conditionElement = exportCondition(operation.getCondition(), document);
                if (conditionElement != null) {
                    operationElement.appendChild(conditionElement);
                }
                // Operation type
                if (operation.getType() != null && !operation.getType().trim().isEmpty()) {
                    // Operation-Type is written only when the type is non-blank. importOperations
                    // reads a missing Operation-Type as a null type.
                    Element operationTypeElement = document.createElement(OPERATION_TYPE_TAG);
                    operationTypeElement.appendChild(document.createTextNode(operation.getType().trim()));
                    operationElement.appendChild(operationTypeElement);
                }
                // Action
                Element actionElement = document.createElement(ACTION_TAG);
                actionElement.appendChild(document.createTextNode(operation.getAction() != null && !operation.getAction().trim().isEmpty() ? operation.getAction().trim() : ""));
                operationElement.appendChild(actionElement);
                operationsElement.appendChild(operationElement);
            }
        }
        return operationsElement;
    }

    /**
     * Returns null when the diagram has no dock operations. toggle and toggled are always written
     * as attributes, and alt only when non-blank. Image is optional here but required on import.
     * Action is always written.
     */
    private static Element exportDockOperations(XDiagram diagram, Document document) {
        Element dockOperationsElement = null;
        XDockOperation[] dockOperations = diagram.getDockOperations();
        if (dockOperations != null && dockOperations.length > 0) {
            dockOperationsElement = document.createElement(DOCK_OPERATIONS_TAG);
            for (XDockOperation dockOperation : dockOperations) {
                Element dockOperationElement = document.createElement(DOCK_OPERATION_TAG);
                if (dockOperation.getAlt() != null && !dockOperation.getAlt().trim().isEmpty()) {
                    dockOperationElement.setAttribute(ALT_ATT, dockOperation.getAlt().trim());
                }
                // toggle and toggled are written for every dock operation. importDockOperations
                // reads them with new Boolean, so the written "true" or "false" restores both
                // flags exactly.
                dockOperationElement.setAttribute(TOGGLE_ATT, dockOperation.isToggle() + "");
                dockOperationElement.setAttribute(TOGGLED_ATT, dockOperation.isToggled() + "");
                // Image
                if (dockOperation.getImage() != null && !dockOperation.getImage().trim().isEmpty()) {
                    Element imageElement = document.createElement(IMAGE_TAG);
                    imageElement.appendChild(document.createTextNode(dockOperation.getImage().trim()));
                    dockOperationElement.appendChild(imageElement);
                }
                // Condition
                Element conditionElement = exportCondition(dockOperation.getCondition(), document);
                if (conditionElement != null) {
                    dockOperationElement.appendChild(conditionElement);
                }
                // Operation type
                if (dockOperation.getType() != null && !dockOperation.getType().trim().isEmpty()) {
                    Element operationTypeElement = document.createElement(OPERATION_TYPE_TAG);
                    operationTypeElement.appendChild(document.createTextNode(dockOperation.getType().trim()));
                    dockOperationElement.appendChild(operationTypeElement);
                }
                // Action
                Element actionElement = document.createElement(ACTION_TAG);
                actionElement.appendChild(document.createTextNode(dockOperation.getAction() != null && !dockOperation.getAction().trim().isEmpty() ? dockOperation.getAction() : ""));
                dockOperationElement.appendChild(actionElement);
                dockOperationsElement.appendChild(dockOperationElement);
            }
        }
        return dockOperationsElement;
    }

    /**
     * Writes a Node-Type with its name attribute always present, empty when blank. Each style or
     * geometry string is written only when non-blank. The values are the type's raw strings, so X,
     * Y, Width, Height and the rest go out as given, with no numeric parsing.
     */
    private static Element exportXNodeType(XNodeType nodeType, Document document) {
        Element nodeTypeElement = document.createElement(NODE_TYPE_TAG);
        String name = nodeType.getName();
        nodeTypeElement.setAttribute(NAME_ATT, name != null && !name.trim().isEmpty() ? name.trim() : "");
        // Text
        String text = nodeType.getText();
        String textColor = nodeType.getTextColor();
        // The color is an attribute of Text, so Text is written when the text or the color is non-blank.
        if (text != null && !text.trim().isEmpty() || textColor != null && !textColor.trim().isEmpty()) {
            Element textElement = document.createElement(TEXT_TAG);
            textElement.appendChild(document.createTextNode(text != null ? text.trim() : ""));
            if (textColor != null && !textColor.trim().isEmpty()) {
                textElement.setAttribute(COLOR_ATT, textColor);
            }
            nodeTypeElement.appendChild(textElement);
        }
        // Image
        String image = nodeType.getImage();
        if (image != null && !image.trim().isEmpty()) {
            Element imageElement = document.createElement(IMAGE_TAG);
            imageElement.appendChild(document.createTextNode(image.trim()));
            nodeTypeElement.appendChild(imageElement);
        }
        // Background
        String backgroundColor = nodeType.getBackgroundColor();
        if (backgroundColor != null && !backgroundColor.trim().isEmpty()) {
            Element backgroundElement = document.createElement(BACKGROUND_TAG);
            backgroundElement.appendChild(document.createTextNode(backgroundColor.trim()));
            nodeTypeElement.appendChild(backgroundElement);
        }
        // Border-Color
        String borderColor = nodeType.getBorderColor();
        if (borderColor != null && !borderColor.trim().isEmpty()) {
            Element borderColorElement = document.createElement(BORDER_COLOR_TAG);
            borderColorElement.appendChild(document.createTextNode(borderColor.trim()));
            nodeTypeElement.appendChild(borderColorElement);
        }
        // Border-Width
        String borderWidth = nodeType.getBorderWidth();
        if (borderWidth != null && !borderWidth.trim().isEmpty()) {
            Element borderWidthElement = document.createElement(BORDER_WIDTH_TAG);
            borderWidthElement.appendChild(document.createTextNode(borderWidth.trim()));
            nodeTypeElement.appendChild(borderWidthElement);
        }
        // Center ports
        String centerPorts = nodeType.getCenterPorts();
        // Center-Ports, like the other node-type values, is the type's raw string. Only
        // importXNode parses a node's Center-Ports into a boolean; importNodeType does not.
        if (centerPorts != null && !centerPorts.trim().isEmpty()) {
            Element centerPortsElement = document.createElement(CENTER_PORTS_TAG);
            centerPortsElement.appendChild(document.createTextNode(centerPorts.trim()));
            nodeTypeElement.appendChild(centerPortsElement);
        }
        // Level
        String level = nodeType.getLevel();
        if (level != null && !level.trim().isEmpty()) {
            // Level is written under the Sorting-Level tag, which is the tag both importNodeType
            // and importXNode look up.
            Element levelElement = document.createElement(SORTING_LEVEL_TAG);
            levelElement.appendChild(document.createTextNode(level.trim()));
            nodeTypeElement.appendChild(levelElement);
        }
        // Tooltip
        String tooltip = nodeType.getTooltip();
        if (tooltip != null && !tooltip.trim().isEmpty()) {
            Element tooltipElement = document.createElement(TOOLTIP_TAG);
            tooltipElement.appendChild(document.createTextNode(tooltip.trim()));
            nodeTypeElement.appendChild(tooltipElement);
        }
        // X
        String x = nodeType.getX();
        if (x != null && !x.trim().isEmpty()) {
            Element xElement = document.createElement(X_TAG);
            xElement.appendChild(document.createTextNode(x.trim()));
            nodeTypeElement.appendChild(xElement);
        }
        // Y
        String y = nodeType.getY();
        if (y != null && !y.trim().isEmpty()) {
            Element yElement = document.createElement(Y_TAG);
            yElement.appendChild(document.createTextNode(y.trim()));
            nodeTypeElement.appendChild(yElement);
        }
        // Width
        String width = nodeType.getWidth();
        if (width != null && !width.trim().isEmpty()) {
            Element widthElement = document.createElement(WIDTH_TAG);
            widthElement.appendChild(document.createTextNode(width.trim()));
            nodeTypeElement.appendChild(widthElement);
        }
        // Height
        String height = nodeType.getHeight();
        if (height != null && !height.trim().isEmpty()) {
            Element heightElement = document.createElement(HEIGHT_TAG);
            heightElement.appendChild(document.createTextNode(height.trim()));
            nodeTypeElement.appendChild(heightElement);
        }
        return nodeTypeElement;
    }

    /**
     * Writes a Node in this order: attributes, Name, Id, Condition, Class-Name, Find-By,
     * Node-Type-Reference, styling, attribute lists, operations, events, and finally Ports. Where
     * the model keeps both a parsed value and a reference string (drag, select, border width,
     * center ports, level, coordinates), the reference string is written.
     */
    private static Element exportXNode(XNode node, Document document) {
        Element nodeElement = document.createElement(NODE_TAG);
        // Drag
        String drag = node.getDragReference();
        if (drag != null && !drag.trim().isEmpty()) {
            // The attribute carries the drag reference string untrimmed. The importer parses it
            // with new Boolean, so only a case-insensitive "true" enables dragging.
            nodeElement.setAttribute(DRAG_ATT, drag);
        }
        // Select
        String select = node.getSelectReference();
        if (select != null && !select.trim().isEmpty()) {
            nodeElement.setAttribute(SELECT_ATT, select);
        }
        // Name
        String name = node.getName();
        if (name != null && !name.trim().isEmpty()) {
            Element nameElement = document.createElement(NAME_TAG);
            nameElement.appendChild(document.createTextNode(name.trim()));
            nodeElement.appendChild(nameElement);
        }
        // Id
        String id = node.getId();
        Element idElement = document.createElement(ID_TAG);
        // Id is written even when blank, because importXNode throws when a Node has no direct Id
        // child.
        idElement.appendChild(document.createTextNode(id != null && !id.trim().isEmpty() ? id.trim() : ""));
        nodeElement.appendChild(idElement);
        // Condition
        Element conditionElement = exportCondition(node.getCondition(), document);
        // The node's own Condition goes directly under Node. Conditions of type references are
        // written inside each Node-Type-Reference instead, so importCondition, which reads only
        // direct children, keeps the two apart.
        if (conditionElement != null) {
            nodeElement.appendChild(conditionElement);
        }
        // Class name
        String className = node.getClassName();
        if (className != null && !className.trim().isEmpty()) {
            Element classNameElement = document.createElement(CLASS_NAME_TAG);
            classNameElement.appendChild(document.createTextNode(className.trim()));
            nodeElement.appendChild(classNameElement);
        }
        // Find by(s)
        XFindBy[] findBys = node.getFindBys();
        if (findBys != null) {
            for (XFindBy findBy : findBys) {
                nodeElement.appendChild(exportFindBy(findBy, document));
            }
        }
        // Node type reference(s)
        if (node.hasTypeReferences()) {
            // Writes one Node-Type-Reference per referenced type name, each with its own optional
            // Condition fetched by name. importXNode checks each name against the diagram's node
            // types and throws on an unknown one.
            for (String typeReferenceName : node.getTypeReferenceNames()) {
                Element typeReferenceElement = document.createElement(NODE_TYPE_REFERENCE_TAG);
                typeReferenceElement.setAttribute(NAME_ATT, typeReferenceName != null && !typeReferenceName.trim().isEmpty() ? typeReferenceName.trim() : "");
                Element typeReferenceConditionElement = exportCondition(node.getTypeReferenceCondition(typeReferenceName), document);
                if (typeReferenceConditionElement != null) {
                    typeReferenceElement.appendChild(typeReferenceConditionElement);
                }
                nodeElement.appendChild(typeReferenceElement);
            }
        }
        // Text
        String text = node.getText();
        String textColor = node.getTextColor();
        if (text != null && !text.trim().isEmpty() || textColor != null && !textColor.trim().isEmpty()) {
            Element textElement = document.createElement(TEXT_TAG);
            textElement.appendChild(document.createTextNode(text != null ? text.trim() : ""));
            if (textColor != null && !textColor.trim().isEmpty()) {
                textElement.setAttribute(COLOR_ATT, textColor.trim());
            }
            nodeElement.appendChild(textElement);
        }
        // Image
        String image = node.getImage();
        if (image != null && !image.trim().isEmpty()) {
            Element imageElement = document.createElement(IMAGE_TAG);
            imageElement.appendChild(document.createTextNode(image.trim()));
            nodeElement.appendChild(imageElement);
        }
        // Background
        String backgroundColor = node.getBackgroundColor();
        if (backgroundColor != null && !backgroundColor.trim().isEmpty()) {
            Element backgroundElement = document.createElement(BACKGROUND_TAG);
            backgroundElement.appendChild(document.createTextNode(backgroundColor.trim()));
            nodeElement.appendChild(backgroundElement);
        }
        // Border color
        String borderColor = node.getBorderColor();
        if (borderColor != null && !borderColor.trim().isEmpty()) {
            Element borderColorElement = document.createElement(BORDER_COLOR_TAG);
            borderColorElement.appendChild(document.createTextNode(borderColor.trim()));
            nodeElement.appendChild(borderColorElement);
        }
        // Border width
        String borderWidth = node.getBorderWidthReference();
        // Border width, center ports, level and geometry are written as the reference strings that
        // importXNode stores before parsing. A value such as "auto" that never became an integer
        // is therefore still exported as written.
        if (borderWidth != null && !borderWidth.trim().isEmpty()) {
            Element borderWidthElement = document.createElement(BORDER_WIDTH_TAG);
            borderWidthElement.appendChild(document.createTextNode(borderWidth.trim()));
            nodeElement.appendChild(borderWidthElement);
        }
        // Center ports
        String centerPorts = node.getCenterPortsReference();
        if (centerPorts != null && !centerPorts.trim().isEmpty()) {
            Element centerPortsElement = document.createElement(CENTER_PORTS_TAG);
            centerPortsElement.appendChild(document.createTextNode(centerPorts.trim()));
            nodeElement.appendChild(centerPortsElement);
        }
        // Level
        String level = node.getLevelReference();
        if (level != null && !level.trim().isEmpty()) {
            Element levelElement = document.createElement(SORTING_LEVEL_TAG);
            levelElement.appendChild(document.createTextNode(level.trim()));
            nodeElement.appendChild(levelElement);
        }
        // Tooltip
        String tooltip = node.getTooltip();
        if (tooltip != null && !tooltip.trim().isEmpty()) {
            Element tooltipElement = document.createElement(TOOLTIP_TAG);
            tooltipElement.appendChild(document.createTextNode(tooltip.trim()));
            nodeElement.appendChild(tooltipElement);
        }
        // X
        String x = node.getXReference();
        if (x != null && !x.trim().isEmpty()) {
            Element xElement = document.createElement(X_TAG);
            xElement.appendChild(document.createTextNode(x.trim()));
            nodeElement.appendChild(xElement);
        }
        // Y
        String y = node.getYReference();
        if (y != null && !y.trim().isEmpty()) {
            Element yElement = document.createElement(Y_TAG);
            yElement.appendChild(document.createTextNode(y.trim()));
            nodeElement.appendChild(yElement);
        }
        // Width
        String width = node.getWidthReference();
        if (width != null && !width.trim().isEmpty()) {
            Element widthElement = document.createElement(WIDTH_TAG);
            widthElement.appendChild(document.createTextNode(width.trim()));
            nodeElement.appendChild(widthElement);
        }
        // Height
        String height = node.getHeightReference();
        if (height != null && !height.trim().isEmpty()) {
            Element heightElement = document.createElement(HEIGHT_TAG);
            heightElement.appendChild(document.createTextNode(height.trim()));
            nodeElement.appendChild(heightElement);
        }
        // Layer Attributes
        Element layerAttributesElement = exportLayerAttributes(node, document);
        // Layer-Attributes is written only for nodes among the item kinds here, and only when the
        // node has at least one layer attribute.
        if (layerAttributesElement != null) {
            nodeElement.appendChild(layerAttributesElement);
        }
        // Attributes
        Element attributesElement = exportAttributes(node, document);
        if (attributesElement != null) {
            nodeElement.appendChild(attributesElement);
        }
        // Operations
        Element operationsElement = exportOperations(node, document);
        if (operationsElement != null) {
            nodeElement.appendChild(operationsElement);
        }
        // Events
        String onSelectEvent = node.getOnSelectEvent();
        if (onSelectEvent != null && !onSelectEvent.trim().isEmpty()) {
            Element onSelectElement = document.createElement(ON_SELECT_TAG);
            onSelectElement.appendChild(document.createTextNode(onSelectEvent.trim()));
            nodeElement.appendChild(onSelectElement);
        }
        String onUnselectEvent = node.getOnUnselectEvent();
        if (onUnselectEvent != null && !onUnselectEvent.trim().isEmpty()) {
            Element onUnselectElement = document.createElement(ON_UNSELECT_TAG);
            onUnselectElement.appendChild(document.createTextNode(onUnselectEvent.trim()));
            nodeElement.appendChild(onUnselectElement);
        }
        // Ports
        XPort[] ports = node.getXports();
        // The Ports element is written only when the node has at least one port. importXNode
        // throws if a node holds more than one Ports element.
        if (ports != null && ports.length > 0) {
            Element portsElement = document.createElement(PORTS_TAG);
            for (XPort port : ports) {
                portsElement.appendChild(exportXPort(port, document));
            }
            nodeElement.appendChild(portsElement);
        }
        return nodeElement;
    }

    /**
     * Writes a Port-Type with its name attribute always present. Text, Background, Border-Color,
     * Hidden and Tooltip are written only when non-blank. Hidden is the raw string the type holds.
     */
    private static Element exportXPortType(XPortType portType, Document document) {
        Element portTypeElement = document.createElement(PORT_TYPE_TAG);
        String name = portType.getName();
        portTypeElement.setAttribute(NAME_ATT, name != null && !name.trim().isEmpty() ? name.trim() : "");
        // Text
        String text = portType.getText();
        String textColor = portType.getTextColor();
        if (text != null && !text.trim().isEmpty() || textColor != null && !textColor.trim().isEmpty()) {
            Element textElement = document.createElement(TEXT_TAG);
            textElement.appendChild(document.createTextNode(text != null ? text.trim() : ""));
            if (textColor != null && !textColor.trim().isEmpty()) {
                textElement.setAttribute(COLOR_ATT, textColor.trim());
            }
            portTypeElement.appendChild(textElement);
        }
        // Background
        String backgroundColor = portType.getBackgroundColor();
        if (backgroundColor != null && !backgroundColor.trim().isEmpty()) {
            Element backgroundElement = document.createElement(BACKGROUND_TAG);
            backgroundElement.appendChild(document.createTextNode(backgroundColor.trim()));
            portTypeElement.appendChild(backgroundElement);
        }
        // Border-Color
        String borderColor = portType.getBorderColor();
        if (borderColor != null && !borderColor.trim().isEmpty()) {
            Element borderColorElement = document.createElement(BORDER_COLOR_TAG);
            borderColorElement.appendChild(document.createTextNode(borderColor.trim()));
            portTypeElement.appendChild(borderColorElement);
        }
        // Hidden
        String hidden = portType.getHidden();
        if (hidden != null && !hidden.trim().isEmpty()) {
            Element hiddenElement = document.createElement(HIDDEN_TAG);
            hiddenElement.appendChild(document.createTextNode(hidden.trim()));
            portTypeElement.appendChild(hiddenElement);
        }
        // Tooltip
        String tooltip = portType.getTooltip();
        if (tooltip != null && !tooltip.trim().isEmpty()) {
            Element tooltipElement = document.createElement(TOOLTIP_TAG);
            tooltipElement.appendChild(document.createTextNode(tooltip.trim()));
            portTypeElement.appendChild(tooltipElement);
        }
        return portTypeElement;
    }

    /**
     * Writes a Port inside its node's Ports element. Id is always present, and the rest only when
     * non-blank. Type references, each with its own optional Condition, are written the same way
     * as for nodes.
     */
    private static Element exportXPort(XPort port, Document document) {
        Element portElement = document.createElement(PORT_TAG);
        // Select
        String select = port.getSelectReference();
        if (select != null && !select.trim().isEmpty()) {
            portElement.setAttribute(SELECT_ATT, select);
        }
        // Name
        String name = port.getName();
        if (name != null && !name.trim().isEmpty()) {
            Element nameElement = document.createElement(NAME_TAG);
            nameElement.appendChild(document.createTextNode(name.trim()));
            portElement.appendChild(nameElement);
        }
        // Id
        String id = port.getId();
        Element idElement = document.createElement(ID_TAG);
        idElement.appendChild(document.createTextNode(id != null && !id.trim().isEmpty() ? id.trim() : ""));
        portElement.appendChild(idElement);
        // Condition
        Element conditionElement = exportCondition(port.getCondition(), document);
        if (conditionElement != null) {
            portElement.appendChild(conditionElement);
        }
        // Class name
        String className = port.getClassName();
        if (className != null && !className.trim().isEmpty()) {
            Element classNameElement = document.createElement(CLASS_NAME_TAG);
            classNameElement.appendChild(document.createTextNode(className.trim()));
            portElement.appendChild(classNameElement);
        }
        // Find by(s)
        XFindBy[] findBys = port.getFindBys();
        if (findBys != null) {
            for (XFindBy findBy : findBys) {
                portElement.appendChild(exportFindBy(findBy, document));
            }
        }
        // Port type reference(s)
        if (port.hasTypeReferences()) {
            for (String typeReferenceName : port.getTypeReferenceNames()) {
                Element typeReferenceElement = document.createElement(PORT_TYPE_REFERENCE_TAG);
                typeReferenceElement.setAttribute(NAME_ATT, typeReferenceName != null && !typeReferenceName.trim().isEmpty() ? typeReferenceName.trim() : "");
                Element typeReferenceConditionElement = exportCondition(port.getTypeReferenceCondition(typeReferenceName), document);
                if (typeReferenceConditionElement != null) {
                    typeReferenceElement.appendChild(typeReferenceConditionElement);
                }
                portElement.appendChild(typeReferenceElement);
            }
        }
        // Text
        String text = port.getText();
        String textColor = port.getTextColor();
        if (text != null && !text.trim().isEmpty() || textColor != null && !textColor.trim().isEmpty()) {
            Element textElement = document.createElement(TEXT_TAG);
            textElement.appendChild(document.createTextNode(text != null ? text.trim() : ""));
            portElement.appendChild(textElement);
            if (textColor != null && !textColor.isEmpty()) {
                textElement.setAttribute(COLOR_ATT, textColor);
            }
        }
        // Background
        String backgroundColor = port.getBackgroundColor();
        if (backgroundColor != null && !backgroundColor.trim().isEmpty()) {
            Element backgroundElement = document.createElement(BACKGROUND_TAG);
            backgroundElement.appendChild(document.createTextNode(backgroundColor.trim()));
            portElement.appendChild(backgroundElement);
        }
        // Border color
        String borderColor = port.getBorderColor();
        if (borderColor != null && !borderColor.trim().isEmpty()) {
            Element borderColorElement = document.createElement(BORDER_COLOR_TAG);
            borderColorElement.appendChild(document.createTextNode(borderColor.trim()));
            portElement.appendChild(borderColorElement);
        }
        // Hidden
        String hidden = port.getHiddenReference();
        // Hidden goes out as the reference string. importXPort parses it with new Boolean, so only
        // "true" in any letter case hides the port.
        if (hidden != null && !hidden.trim().isEmpty()) {
            Element hiddenElement = document.createElement(HIDDEN_TAG);
            hiddenElement.appendChild(document.createTextNode(hidden.trim()));
            portElement.appendChild(hiddenElement);
        }
        // Tooltip
        String tooltip = port.getTooltip();
        if (tooltip != null && !tooltip.trim().isEmpty()) {
            Element tooltipElement = document.createElement(TOOLTIP_TAG);
            tooltipElement.appendChild(document.createTextNode(tooltip.trim()));
            portElement.appendChild(tooltipElement);
        }
        // Attributes
        Element attributesElement = exportAttributes(port, document);
        if (attributesElement != null) {
            portElement.appendChild(attributesElement);
        }
        // Operations
        Element operationsElement = exportOperations(port, document);
        if (operationsElement != null) {
            portElement.appendChild(operationsElement);
        }
        // Events
        String onSelectEvent = port.getOnSelectEvent();
        if (onSelectEvent != null && !onSelectEvent.trim().isEmpty()) {
            Element onSelectElement = document.createElement(ON_SELECT_TAG);
            onSelectElement.appendChild(document.createTextNode(onSelectEvent.trim()));
            portElement.appendChild(onSelectElement);
        }
        String onUnselectEvent = port.getOnUnselectEvent();
        if (onUnselectEvent != null && !onUnselectEvent.trim().isEmpty()) {
            Element onUnselectElement = document.createElement(ON_UNSELECT_TAG);
            onUnselectElement.appendChild(document.createTextNode(onUnselectEvent.trim()));
            portElement.appendChild(onUnselectElement);
        }
        return portElement;
    }

    /**
     * Writes a Connection-Type with its name attribute always present. Text, Color, Width, Image,
     * Dash, Line-Type and Tooltip are written only when non-blank. A connection type has no text
     * color, so its Text carries no color attribute.
     */
    private static Element exportXConnectionType(XConnectionType connectionType, Document document) {
        Element connectionTypeElement = document.createElement(CONNECTION_TYPE_TAG);
        String name = connectionType.getName();
        connectionTypeElement.setAttribute(NAME_ATT, name != null && !name.trim().isEmpty() ? name.trim() : "");
        // Text
        String text = connectionType.getText();
        if (text != null && !text.trim().isEmpty()) {
            Element textElement = document.createElement(TEXT_TAG);
            textElement.appendChild(document.createTextNode(text.trim()));
            connectionTypeElement.appendChild(textElement);
        }
        // Color
        String color = connectionType.getColor();
        if (color != null && !color.trim().isEmpty()) {
            Element colorElement = document.createElement(COLOR_TAG);
            colorElement.appendChild(document.createTextNode(color.trim()));
            connectionTypeElement.appendChild(colorElement);
        }
        // Width
        String width = connectionType.getWidth();
        if (width != null && !width.trim().isEmpty()) {
            Element widthElement = document.createElement(WIDTH_TAG);
            widthElement.appendChild(document.createTextNode(width.trim()));
            connectionTypeElement.appendChild(widthElement);
        }
        // Image
        String image = connectionType.getImage();
        if (image != null && !image.trim().isEmpty()) {
            Element imageElement = document.createElement(IMAGE_TAG);
            imageElement.appendChild(document.createTextNode(image.trim()));
            connectionTypeElement.appendChild(imageElement);
        }
        // Dash
        String dash = connectionType.getDash();
        if (dash != null && !dash.trim().isEmpty()) {
            Element dashElement = document.createElement(DASH_TAG);
            dashElement.appendChild(document.createTextNode(dash.trim()));
            connectionTypeElement.appendChild(dashElement);
        }
        // Line-Type
        String lineType = connectionType.getLineType();
        if (lineType != null && !lineType.trim().isEmpty()) {
            Element lineTypeElement = document.createElement(LINE_TYPE_TAG);
            lineTypeElement.appendChild(document.createTextNode(lineType.trim()));
            connectionTypeElement.appendChild(lineTypeElement);
        }
        // Tooltip
        String tooltip = connectionType.getTooltip();
        if (tooltip != null && !tooltip.trim().isEmpty()) {
            Element tooltipElement = document.createElement(TOOLTIP_TAG);
            tooltipElement.appendChild(document.createTextNode(tooltip.trim()));
            connectionTypeElement.appendChild(tooltipElement);
        }
        return connectionTypeElement;
    }

    /**
     * Writes a Connection. Each end's arrow flag goes in an arrow attribute on that end's element.
     * Width, Dash and Line-Type are written from their reference strings, so values that did not
     * parse on import are still exported as given.
     */
    private static Element exportXConnection(XConnection connection, Document document) {
        Element connectionElement = document.createElement(CONNECTION_TAG);
        // Select
        String select = connection.getSelectReference();
        if (select != null && !select.trim().isEmpty()) {
            connectionElement.setAttribute(SELECT_ATT, select);
        }
        // Name
        String name = connection.getName();
        if (name != null && !name.trim().isEmpty()) {
            Element nameElement = document.createElement(NAME_TAG);
            nameElement.appendChild(document.createTextNode(name.trim()));
            connectionElement.appendChild(nameElement);
        }
        // Id
        String id = connection.getId();
        Element idElement = document.createElement(ID_TAG);
        idElement.appendChild(document.createTextNode(id != null && !id.trim().isEmpty() ? id.trim() : ""));
        connectionElement.appendChild(idElement);
        // Condition
        Element conditionElement = exportCondition(connection.getCondition(), document);
        if (conditionElement != null) {
            connectionElement.appendChild(conditionElement);
        }
        // Class name
        String className = connection.getClassName();
        if (className != null && !className.trim().isEmpty()) {
            Element classNameElement = document.createElement(CLASS_NAME_TAG);
            classNameElement.appendChild(document.createTextNode(className.trim()));
            connectionElement.appendChild(classNameElement);
        }
        // Find by(s)
        XFindBy[] findBys = connection.getFindBys();
        if (findBys != null) {
            for (XFindBy findBy : findBys) {
                connectionElement.appendChild(exportFindBy(findBy, document));
            }
        }
        // Connection type reference(s)
        if (connection.hasTypeReferences()) {
            for (String typeReferenceName : connection.getTypeReferenceNames()) {
                Element typeReferenceElement = document.createElement(CONNECTION_TYPE_REFERENCE_TAG);
                // Each type reference's name attribute is written even when blank.
                // importXConnection treats a blank name as a repeat of the previous reference's
                // type, or skips it when it is the first.
                typeReferenceElement.setAttribute(NAME_ATT, typeReferenceName != null && !typeReferenceName.trim().isEmpty() ? typeReferenceName.trim() : "");
                Element typeReferenceConditionElement = exportCondition(connection.getTypeReferenceCondition(typeReferenceName), document);
                if (typeReferenceConditionElement != null) {
                    typeReferenceElement.appendChild(typeReferenceConditionElement);
                }
                connectionElement.appendChild(typeReferenceElement);
            }
        }
        // Text
        String text = connection.getText();
        if (text != null && !text.trim().isEmpty()) {
            Element textElement = document.createElement(TEXT_TAG);
            textElement.appendChild(document.createTextNode(text.trim()));
            connectionElement.appendChild(textElement);
        }
        // Color
        String color = connection.getColor();
        if (color != null && !color.trim().isEmpty()) {
            Element colorElement = document.createElement(COLOR_TAG);
            colorElement.appendChild(document.createTextNode(color.trim()));
            connectionElement.appendChild(colorElement);
        }
        // Width
        String width = connection.getWidthReference();
        if (width != null && !width.trim().isEmpty()) {
            Element widthElement = document.createElement(WIDTH_TAG);
            widthElement.appendChild(document.createTextNode(width.trim()));
            connectionElement.appendChild(widthElement);
        }
        // Image
        String image = connection.getImage();
        if (image != null && !image.trim().isEmpty()) {
            Element imageElement = document.createElement(IMAGE_TAG);
            imageElement.appendChild(document.createTextNode(image.trim()));
            connectionElement.appendChild(imageElement);
        }
        // Dash
        String dash = connection.getDashReference();
        if (dash != null && !dash.trim().isEmpty()) {
            Element dashElement = document.createElement(DASH_TAG);
            dashElement.appendChild(document.createTextNode(dash.trim()));
            connectionElement.appendChild(dashElement);
        }
        // Line-Type
        String lineType = connection.getLineTypeReference();
        if (lineType != null) {
            Element lineTypeElement = document.createElement(LINE_TYPE_TAG);
            lineTypeElement.appendChild(document.createTextNode(lineType));
            connectionElement.appendChild(lineTypeElement);
        }
        // Tooltip
        String tooltip = connection.getTooltip();
        if (tooltip != null && !tooltip.trim().isEmpty()) {
            Element tooltipElement = document.createElement(TOOLTIP_TAG);
            tooltipElement.appendChild(document.createTextNode(tooltip.trim()));
            connectionElement.appendChild(tooltipElement);
        }
        // Origin id and Arrow
        String originId = connection.getOriginReference();
        // Origin-Id is always written, empty when blank, because importXConnection throws when
        // either end element is missing. Destination-Id below follows the same rule.
        Element originIdElement = document.createElement(ORIGIN_ID_TAG);
        originIdElement.appendChild(document.createTextNode(originId != null && !originId.trim().isEmpty() ? originId.trim() : ""));
        String originArrow = connection.getOriginArrowReference();
        // The arrow attribute holds the reference string. On import, new Boolean turns it into the
        // arrow flag, so only "true" in any letter case shows an arrow.
        if (originArrow != null && !originArrow.trim().isEmpty()) {
            originIdElement.setAttribute(ARROW_ATT, originArrow);
        }
        connectionElement.appendChild(originIdElement);
        // Destination id and Arrow
        String destinationId = connection.getDestinationReference();
        Element destinationIdElement = document.createElement(DESTINATION_ID_TAG);
        destinationIdElement.appendChild(document.createTextNode(destinationId != null && !destinationId.trim().isEmpty() ? destinationId.trim() : ""));
        String destinationArrow = connection.getDestinationArrowReference();
        if (destinationArrow != null && !destinationArrow.trim().isEmpty()) {
            destinationIdElement.setAttribute(ARROW_ATT, destinationArrow.trim());
        }
        connectionElement.appendChild(destinationIdElement);
        // Attributes
        Element attributesElement = exportAttributes(connection, document);
        if (attributesElement != null) {
            connectionElement.appendChild(attributesElement);
        }
        // Operations
        Element operationsElement = exportOperations(connection, document);
        if (operationsElement != null) {
            connectionElement.appendChild(operationsElement);
        }
        // Events
        String onSelectEvent = connection.getOnSelectEvent();
        if (onSelectEvent != null && !onSelectEvent.trim().isEmpty()) {
            Element onSelectElement = document.createElement(ON_SELECT_TAG);
            onSelectElement.appendChild(document.createTextNode(onSelectEvent.trim()));
            connectionElement.appendChild(onSelectElement);
        }
        String onUnselectEvent = connection.getOnUnselectEvent();
        if (onUnselectEvent != null && !onUnselectEvent.trim().isEmpty()) {
            Element onUnselectElement = document.createElement(ON_UNSELECT_TAG);
            onUnselectElement.appendChild(document.createTextNode(onUnselectEvent.trim()));
            connectionElement.appendChild(onUnselectElement);
        }
        return connectionElement;
    }

    /**
     * Writes a Background-Text. Id and Text are always present, the color sits on Text as an
     * attribute, and Font, X and Y appear only when non-blank. The importer passes the Text value
     * to createXBackgroundText, so Text is written even when it is empty.
     */
    private static Element exportXBackgroundText(XBackgroundText backgroundText, Document document) {
        Element backgroundTextElement = document.createElement(BACKGROUND_TEXT);
        // Name
        String name = backgroundText.getName();
        if (name != null && !name.trim().isEmpty()) {
            Element nameElement = document.createElement(NAME_TAG);
            nameElement.appendChild(document.createTextNode(name.trim()));
            backgroundTextElement.appendChild(nameElement);
        }
        // Id
        String id = backgroundText.getId();
        Element idElement = document.createElement(ID_TAG);
        idElement.appendChild(document.createTextNode(id != null && !id.trim().isEmpty() ? id.trim() : ""));
        backgroundTextElement.appendChild(idElement);
        // Condition
        Element conditionElement = exportCondition(backgroundText.getCondition(), document);
        if (conditionElement != null) {
            backgroundTextElement.appendChild(conditionElement);
        }
        // Class name
        String className = backgroundText.getClassName();
        if (className != null && !className.trim().isEmpty()) {
            Element classNameElement = document.createElement(CLASS_NAME_TAG);
            classNameElement.appendChild(document.createTextNode(className.trim()));
            backgroundTextElement.appendChild(classNameElement);
        }
        // Find by(s)
        XFindBy[] findBys = backgroundText.getFindBys();
        if (findBys != null) {
            for (XFindBy findBy : findBys) {
                backgroundTextElement.appendChild(exportFindBy(findBy, document));
            }
        }
        // Text
        String text = backgroundText.getText();
        Element textElement = document.createElement(TEXT_TAG);
        // Text is always present, empty when blank, and carries the color attribute when one is
        // set. importXBackgroundText copies that attribute whenever a Text element exists.
        textElement.appendChild(document.createTextNode(text != null && !text.trim().isEmpty() ? text.trim() : ""));
        String color = backgroundText.getColor();
        if (color != null && !color.trim().isEmpty()) {
            textElement.setAttribute(COLOR_ATT, color.trim());
        }
        backgroundTextElement.appendChild(textElement);
        // Font
        String font = backgroundText.getFont();
        if (font != null && !font.trim().isEmpty()) {
            Element fontElement = document.createElement(FONT_TAG);
            fontElement.appendChild(document.createTextNode(font.trim()));
            backgroundTextElement.appendChild(fontElement);
        }
        // X
        String x = backgroundText.getXReference();
        if (x != null && !x.trim().isEmpty()) {
            Element xElement = document.createElement(X_TAG);
            xElement.appendChild(document.createTextNode(x.trim()));
            backgroundTextElement.appendChild(xElement);
        }
        // Y
        String y = backgroundText.getYReference();
        if (y != null && !y.trim().isEmpty()) {
            Element yElement = document.createElement(Y_TAG);
            yElement.appendChild(document.createTextNode(y.trim()));
            backgroundTextElement.appendChild(yElement);
        }
        return backgroundTextElement;
    }

    /**
     * Writes a Background-Image. Id and Image are always written, because import reads Image
     * before creating the item and passes it to createXBackgroundImage. Name, Condition,
     * Class-Name, Find-By, X and Y are optional.
     */
    private static Element exportXBackgroundImage(XBackgroundImage backgroundImage, Document document) {
        Element backgroundImageElement = document.createElement(BACKGROUND_IMAGE);
        // Name
        String name = backgroundImage.getName();
        if (name != null && !name.trim().isEmpty()) {
            Element nameElement = document.createElement(NAME_TAG);
            nameElement.appendChild(document.createTextNode(name.trim()));
            backgroundImageElement.appendChild(nameElement);
        }
        // Id
        String id = backgroundImage.getId();
        Element idElement = document.createElement(ID_TAG);
        idElement.appendChild(document.createTextNode(id != null && !id.trim().isEmpty() ? id.trim() : ""));
        backgroundImageElement.appendChild(idElement);
        // Condition
        Element conditionElement = exportCondition(backgroundImage.getCondition(), document);
        if (conditionElement != null) {
            backgroundImageElement.appendChild(conditionElement);
        }
        // Class name
        String className = backgroundImage.getClassName();
        if (className != null && !className.trim().isEmpty()) {
            Element classNameElement = document.createElement(CLASS_NAME_TAG);
            classNameElement.appendChild(document.createTextNode(className.trim()));
            backgroundImageElement.appendChild(classNameElement);
        }
        // Find by(s)
        XFindBy[] findBys = backgroundImage.getFindBys();
        if (findBys != null) {
            for (XFindBy findBy : findBys) {
                backgroundImageElement.appendChild(exportFindBy(findBy, document));
            }
        }
        // Image
        String image = backgroundImage.getImage();
        Element imageElement = document.createElement(IMAGE_TAG);
        imageElement.appendChild(document.createTextNode(image != null && !image.trim().isEmpty() ? image.trim() : ""));
        backgroundImageElement.appendChild(imageElement);
        // X
        String x = backgroundImage.getXReference();
        if (x != null && !x.trim().isEmpty()) {
            Element xElement = document.createElement(X_TAG);
            xElement.appendChild(document.createTextNode(x.trim()));
            backgroundImageElement.appendChild(xElement);
        }
        // Y
        String y = backgroundImage.getYReference();
        if (y != null && !y.trim().isEmpty()) {
            Element yElement = document.createElement(Y_TAG);
            yElement.appendChild(document.createTextNode(y.trim()));
            backgroundImageElement.appendChild(yElement);
        }
        return backgroundImageElement;
    }

    /**
     * Writes a Group-Type with its name attribute always present. Text with its color attribute,
     * Background, Collapsed-Background, Front-Image, Image and Collapsed are written only when
     * non-blank. Collapsed is the raw string the type holds, not a parsed boolean.
     */
    private static Element exportXGroupType(XGroupType groupType, Document document) {
        Element groupTypeElement = document.createElement(GROUP_TYPE_TAG);
        String name = groupType.getName();
        groupTypeElement.setAttribute(NAME_ATT, name != null && !name.trim().isEmpty() ? name.trim() : "");
        // Text
        String text = groupType.getText();
        String textColor = groupType.getTextColor();
        if (text != null && !text.trim().isEmpty() || textColor != null && !textColor.trim().isEmpty()) {
            Element textElement = document.createElement(TEXT_TAG);
            textElement.appendChild(document.createTextNode(text != null ? text.trim() : ""));
            if (textColor != null && !textColor.trim().isEmpty()) {
                textElement.setAttribute(COLOR_ATT, textColor.trim());
            }
            groupTypeElement.appendChild(textElement);
        }
        // Background
        String backgroundColor = groupType.getBackgroundColor();
        if (backgroundColor != null && !backgroundColor.trim().isEmpty()) {
            Element backgroundElement = document.createElement(BACKGROUND_TAG);
            backgroundElement.appendChild(document.createTextNode(backgroundColor.trim()));
            groupTypeElement.appendChild(backgroundElement);
        }
        // Collapsed Background
        String collapsedBackgroundColor = groupType.getCollapsedBackgroundColor();
        if (collapsedBackgroundColor != null && !collapsedBackgroundColor.trim().isEmpty()) {
            Element collapsedBackgroundElement = document.createElement(COLLAPSED_BACKGROUND_TAG);
            collapsedBackgroundElement.appendChild(document.createTextNode(collapsedBackgroundColor.trim()));
            groupTypeElement.appendChild(collapsedBackgroundElement);
        }
        // Front image
        String frontImage = groupType.getFrontImage();
        if (frontImage != null && !frontImage.trim().isEmpty()) {
            Element frontImageElement = document.createElement(FRONT_IMAGE_TAG);
            frontImageElement.appendChild(document.createTextNode(frontImage.trim()));
            groupTypeElement.appendChild(frontImageElement);
        }
        // Image
        String image = groupType.getImage();
        if (image != null && !image.trim().isEmpty()) {
            Element imageElement = document.createElement(IMAGE_TAG);
            imageElement.appendChild(document.createTextNode(image.trim()));
            groupTypeElement.appendChild(imageElement);
        }
        // Collapsed
        String collapsed = groupType.getCollapsed();
        if (collapsed != null && !collapsed.trim().isEmpty()) {
            Element collapsedElement = document.createElement(COLLAPSED_TAG);
            collapsedElement.appendChild(document.createTextNode(collapsed.trim()));
            groupTypeElement.appendChild(collapsedElement);
        }
        return groupTypeElement;
    }

    /**
     * Writes a Group. Node-References lists member ids from the group's reference list, not the
     * resolved XNode objects. importXGroup restores both the id list and, for each id that matches
     * an imported node, the link to that node. Collapsed is written from its reference string.
     */
    private static Element exportXGroup(XGroup group, Document document) {
        Element groupElement = document.createElement(GROUP_TAG);
        // Name
        String name = group.getName();
        if (name != null && !name.trim().isEmpty()) {
            Element nameElement = document.createElement(NAME_TAG);
            nameElement.appendChild(document.createTextNode(name.trim()));
            groupElement.appendChild(nameElement);
        }
        // Id
        String id = group.getId();
        Element idElement = document.createElement(ID_TAG);
        idElement.appendChild(document.createTextNode(id != null && !id.trim().isEmpty() ? id.trim() : ""));
        groupElement.appendChild(idElement);
        // Condition
        Element conditionElement = exportCondition(group.getCondition(), document);
        if (conditionElement != null) {
            groupElement.appendChild(conditionElement);
        }
        // Class name
        String className = group.getClassName();
        if (className != null && !className.trim().isEmpty()) {
            Element classNameElement = document.createElement(CLASS_NAME_TAG);
            classNameElement.appendChild(document.createTextNode(className.trim()));
            groupElement.appendChild(classNameElement);
        }
        // Find by(s)
        XFindBy[] findBys = group.getFindBys();
        if (findBys != null) {
            for (XFindBy findBy : findBys) {
                groupElement.appendChild(exportFindBy(findBy, document));
            }
        }
        // Group type reference(s)
        if (group.hasTypeReferences()) {
            for (String typeReferenceName : group.getTypeReferenceNames()) {
                Element typeReferenceElement = document.createElement(GROUP_TYPE_REFERENCE_TAG);
                typeReferenceElement.setAttribute(NAME_ATT, typeReferenceName != null && !typeReferenceName.trim().isEmpty() ? typeReferenceName.trim() : "");
                Element typeReferenceConditionElement = exportCondition(group.getTypeReferenceCondition(typeReferenceName), document);
                if (typeReferenceConditionElement != null) {
                    typeReferenceElement.appendChild(typeReferenceConditionElement);
                }
                groupElement.appendChild(typeReferenceElement);
            }
        }
        // Text
        String text = group.getText();
        String textColor = group.getTextColor();
        if (text != null && !text.trim().isEmpty() || textColor != null && !textColor.trim().isEmpty()) {
            Element textElement = document.createElement(TEXT_TAG);
            textElement.appendChild(document.createTextNode(text != null ? text.trim() : ""));
            if (textColor != null && !textColor.isEmpty()) {
                textElement.setAttribute(COLOR_ATT, textColor);
            }
            groupElement.appendChild(textElement);
        }
        // Background
        String backgroundColor = group.getBackgroundColor();
        if (backgroundColor != null && !backgroundColor.trim().isEmpty()) {
            Element backgroundElement = document.createElement(BACKGROUND_TAG);
            backgroundElement.appendChild(document.createTextNode(backgroundColor.trim()));
            groupElement.appendChild(backgroundElement);
        }
        // Collapsed Background
        String collapsedColor = group.getCollapsedColor();
        if (collapsedColor != null && !collapsedColor.trim().isEmpty()) {
            Element collapsedBackgroundElement = document.createElement(COLLAPSED_BACKGROUND_TAG);
            collapsedBackgroundElement.appendChild(document.createTextNode(collapsedColor.trim()));
            groupElement.appendChild(collapsedBackgroundElement);
        }
        // Front image
        String frontImage = group.getFrontImage();
        if (frontImage != null && !frontImage.trim().isEmpty()) {
            Element frontImageElement = document.createElement(FRONT_IMAGE_TAG);
            frontImageElement.appendChild(document.createTextNode(frontImage.trim()));
            groupElement.appendChild(frontImageElement);
        }
        // Image
        String image = group.getImage();
        if (image != null && !image.trim().isEmpty()) {
            Element imageElement = document.createElement(IMAGE_TAG);
            imageElement.appendChild(document.createTextNode(image.trim()));
            groupElement.appendChild(imageElement);
        }
        // Collapsed
        String collapsed = group.getCollapsedReference();
        if (collapsed != null && !collapsed.trim().isEmpty()) {
            Element collapsedElement = document.createElement(COLLAPSED_TAG);
            collapsedElement.appendChild(document.createTextNode(collapsed.trim()));
            groupElement.appendChild(collapsedElement);
        }
        // Nodes
        String[] nodeReferences = group.getXNodeReferences();
        if (nodeReferences != null && nodeReferences.length > 0) {
            // Node-References is written only when the group has ids. importXGroup throws if more
            // than one Node-References element appears anywhere below a Group.
            Element nodeReferencesElement = document.createElement(NODE_REFERENCES_TAG);
            for (String nodeReference : nodeReferences) {
                Element nodeReferenceElement = document.createElement(NODE_REFERENCE_TAG);
                nodeReferenceElement.appendChild(document.createTextNode(nodeReference));
                nodeReferencesElement.appendChild(nodeReferenceElement);
            }
            groupElement.appendChild(nodeReferencesElement);
        }
        // On collapse
        String onCollapseEvent = group.getOnCollapseEvent();
        if (onCollapseEvent != null && !onCollapseEvent.trim().isEmpty()) {
            Element onCollapseElement = document.createElement(ON_COLLAPSE_TAG);
            onCollapseElement.appendChild(document.createTextNode(onCollapseEvent.trim()));
            groupElement.appendChild(onCollapseElement);
        }
        // On expand
        String onExpandEvent = group.getOnExpandEvent();
        if (onExpandEvent != null && !onExpandEvent.trim().isEmpty()) {
            Element onExpandElement = document.createElement(ON_EXPAND_TAG);
            onExpandElement.appendChild(document.createTextNode(onExpandEvent.trim()));
            groupElement.appendChild(onExpandElement);
        }
        return groupElement;
    }

    /**
     * Looks for xmaps.xsd in the config folder of the directory named by the ACTIVATOR_ETC system
     * property, and falls back to MWFM_ETC when that property is unset or blank. Returns null when
     * neither property gives a directory or when the file is not there. Example: with
     * ACTIVATOR_ETC set to /base on a Unix-like system, the path tried is /base/config/xmaps.xsd.
     */
    private static String getSchema() {
        String schema = null;
        String etcDirectory = System.getProperty("ACTIVATOR_ETC");

        if (etcDirectory == null || etcDirectory.trim().isEmpty()) {
            etcDirectory = System.getProperty("MWFM_ETC");
        }
        
        if (etcDirectory != null && !etcDirectory.trim().equals("")) {
            schema = etcDirectory + File.separatorChar + "config" + File.separatorChar + "xmaps.xsd";
            // The file is checked on every call, so adding or removing the schema takes effect on
            // the next parse.
            if (!new File(schema).exists()) {
                schema = null;
            }
        }
        return schema;
    }

    /**
     * Parses a definition file through XMLHelper with the schema path from getSchema, which may be
     * null. XMLHelperException is rewrapped in XException, so callers handle parse failures as
     * XException.
     */
    public static Document parseDefinition(File definitionFile) throws XException {
        Document document;
        try {
            document = XMLHelper.parseFile(definitionFile, getSchema());
        } catch (XMLHelperException xmlex) {
            throw new XException(xmlex);
        }
        return document;
    }

    /**
     * Parses the file and then builds the diagram from the resulting Document. Parse failures
     * surface as XException.
     */
    public static XDiagram importXDiagram(File definitionFile) throws XException {
        Document document = parseDefinition(definitionFile);
        return importXDiagram(document);
    }

    /**
     * Same as the File overload, but the argument is the XML text itself, not a file path.
     */
    public static XDiagram importXDiagram(String definition) throws XException {
        Document document;
        try {
            document = XMLHelper.parseString(definition, getSchema());
        } catch (XMLHelperException xmlex) {
            throw new XException(xmlex);
        }
        return importXDiagram(document);
    }

    /**
     * Builds the model from a parsed Document. The document must hold exactly one Diagram element
     * anywhere in its tree. A direct Layers child makes the result an XLayer; otherwise a direct
     * Id child is required and the full diagram is read. Types are imported before items. Nodes
     * come before connections, whose ends are looked up as ports, and before groups, whose node
     * references are linked to existing nodes. Reordering these calls breaks those lookups.
     */
    public static XDiagram importXDiagram(Document document) throws XException {
        XDiagram diagram;
        Node diagramNode;
        
        NodeList nodeList = document.getElementsByTagName(DIAGRAM_TAG);
        // getElementsByTagName searches the whole tree, so a Diagram element nested anywhere
        // counts towards the limit of one. Example: two Diagram elements give a length of 2 and
        // the exception below.
        if (nodeList != null && nodeList.getLength() != 0 && nodeList.getLength() <= 1) {
            diagramNode = nodeList.item(0);
        } 
        else {
            throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} is missing or duplicated", DIAGRAM_TAG));
        }
        
        // Only a Layers element directly under Diagram selects the layer branch. getChildNode
        // ignores deeper matches and throws if Diagram has two direct Layers children.
        Node layerNode = getChildNode((Element) diagramNode, LAYERS_TAG);

        if (layerNode != null) {
            diagram = new XLayer();
            // The layer references are read first. importLayers throws when Layers contains no
            // Diagram-Reference.
            importLayers((Element) layerNode, (XLayer) diagram);
            Node diagramNameNode = getChildNode((Element) diagramNode, DIAGRAM_NAME_TAG);
            if (diagramNameNode != null) {
                // In the layer branch only Diagram-Name, Solution and Description are read besides
                // Layers. Any other child, such as Id, Name or Node, is ignored here.
                String diagramName = getNodeValue(diagramNameNode);
                if (diagramName != null && !diagramName.trim().isEmpty()) {
                    diagram.setDiagramName(diagramName);
                }
            }
            Node solutionNode = getChildNode((Element) diagramNode, SOLUTION_TAG);
            if (solutionNode != null) {
                String solution = getNodeValue(solutionNode);
                if (solution != null && !solution.trim().isEmpty()) {
                    diagram.setSolution(solution);
                }
            }
            Node descriptionNode = getChildNode((Element) diagramNode, DESCRIPTION_TAG);
            if (descriptionNode != null) {
                String description = getNodeValue(descriptionNode);
                if (description != null && !description.trim().isEmpty()) {
                    diagram.setDescription(description);
                }
            }            
        } 
        else {
            // Id
            Node idNode = getChildNode((Element) diagramNode, ID_TAG);
            // Id is required only for non-layer diagrams. Its presence is checked here, but its
            // content may be empty.
            if (idNode == null) {
                throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is missing", ID_TAG, DIAGRAM_TAG));
            }
            // The diagram is constructed with the Id value, which is null when the Id element has
            // no content at all.
            diagram = new XDiagram(getNodeValue(idNode));
            // Dock, drag, select, strict
            String dockAttr = ((Element) diagramNode).getAttribute(DOCK_ATT);
            // getAttribute gives an empty string for a missing attribute, so a blank or absent
            // flag leaves the model's default in place.
            if (dockAttr != null && !dockAttr.trim().isEmpty()) {
                // new Boolean(s) is true only for "true" in any letter case. Any other non-blank
                // text gives false, so dock="yes" sets hiddenDock to true.
                diagram.setHiddenDock(!new Boolean(dockAttr));
            }
            String dragAttr = ((Element) diagramNode).getAttribute(DRAG_ATT);
            if (dragAttr != null && !dragAttr.trim().isEmpty()) {
                diagram.setDrag(new Boolean(dragAttr));
            }
            String selectAttr = ((Element) diagramNode).getAttribute(SELECT_ATT);
            if (selectAttr != null && !selectAttr.trim().isEmpty()) {
                diagram.setSelect(new Boolean(selectAttr));
            }
            String strictAttr = ((Element) diagramNode).getAttribute(STRICT_ATT);
            if (strictAttr != null && !strictAttr.trim().isEmpty()) {
                // strict is set before any item is imported. Every item importer reads isStrict()
                // to decide whether an item with a repeated id is skipped, so this step must stay
                // ahead of them.
                diagram.setStrict(new Boolean(strictAttr));
            }
            Node diagramNameNode = getChildNode((Element) diagramNode, DIAGRAM_NAME_TAG);
            if (diagramNameNode != null) {
                String diagramName = getNodeValue(diagramNameNode);
                if (diagramName != null && !diagramName.trim().isEmpty()) {
                    diagram.setDiagramName(diagramName);
                }
            }
            Node solutionNode = getChildNode((Element) diagramNode, SOLUTION_TAG);
            if (solutionNode != null) {
                String solution = getNodeValue(solutionNode);
                if (solution != null && !solution.trim().isEmpty()) {
                    diagram.setSolution(solution);
                }
            }
            Node descriptionNode = getChildNode((Element) diagramNode, DESCRIPTION_TAG);
            if (descriptionNode != null) {
                String description = getNodeValue(descriptionNode);
                if (description != null && !description.trim().isEmpty()) {
                    diagram.setDescription(description);
                }
            }
            // Datasource
            Node datasourceNode = getChildNode((Element) diagramNode, DATASOURCE_TAG);
            if (datasourceNode != null) {
                String datasourceName = getNodeValue(datasourceNode);
                if (datasourceName != null && !datasourceName.trim().isEmpty()) {
                    diagram.setDatasourceName(datasourceName);
                }
            }
            // Name
            Node nameNode = getChildNode((Element) diagramNode, NAME_TAG);
            // Name is read only for ordinary diagrams; a Name child of a layer's Diagram is
            // ignored by the other branch.
            if (nameNode != null) {
                String name = getNodeValue(nameNode);
                if (name != null && !name.trim().isEmpty()) {
                    diagram.setName(name);
                }
            }
            // Type attributes (node types, port types, connection types, group types)
            importNodeTypes((Element) diagramNode, diagram);
            // Port, connection and group types follow node types here. All four kinds are created
            // before any Node, Port, Connection or Group is read, because the item importers throw
            // on a type reference whose name is not yet defined. Types are collected from anywhere
            // under Diagram, not only from direct children.
            importPortTypes((Element) diagramNode, diagram);
            importConnectionTypes((Element) diagramNode, diagram);
            importGroupTypes((Element) diagramNode, diagram);
            // Class name
            Node classNameNode = getChildNode((Element) diagramNode, CLASS_NAME_TAG);
            // Class-Name and the Find-By list read just after it come only from direct children of
            // Diagram. Those inside nodes, ports, connections and groups are left to their own
            // importers.
            if (classNameNode != null) {
                String className = getNodeValue(classNameNode);
                if (className != null && !className.trim().isEmpty()) {
                    diagram.setClassName(className);
                }
            }
            // Find by(s) for class name
            importFindBys((Element) diagramNode, diagram);
            // Title
            Node titleNode = getChildNode((Element) diagramNode, TITLE_TAG);
            if (titleNode != null) {
                String title = getNodeValue(titleNode);
                if (title != null && !title.trim().isEmpty()) {
                    diagram.setTitle(title);
                }
            }
            // Background
            Node backgroundNode = getChildNode((Element) diagramNode, BACKGROUND_TAG);
            if (backgroundNode != null) {
                String background = getNodeValue(backgroundNode);
                if (background != null && !background.trim().isEmpty()) {
                    diagram.setBackgroundColor(background);
                }
            }
            // Border color
            Node borderColorNode = getChildNode((Element) diagramNode, BORDER_COLOR_TAG);
            if (borderColorNode != null) {
                String borderColor = getNodeValue(borderColorNode);
                if (borderColor != null && !borderColor.trim().isEmpty()) {
                    diagram.setBorderColor(borderColor);
                }
            }
            // Border width
            Node borderWidthNode = getChildNode((Element) diagramNode, BORDER_WIDTH_TAG);
            if (borderWidthNode != null) {
                String borderWidth = getNodeValue(borderWidthNode);
                if (borderWidth != null && !borderWidth.trim().isEmpty()) {
                    // The reference string is stored before parsing, and the inner handler ignores
                    // a parse failure. A value such as "thin" is kept as the reference while the
                    // integer width stays unchanged. Example: "3" sets both the reference and a
                    // width of 3.
                    try {
                        diagram.setBorderWidthReference(borderWidth);
                        try {
                            // new Long(...).intValue() keeps only the low 32 bits. Example:
                            // "4294967299" parses as a long and becomes 3.
                            diagram.setBorderWidth(new Long(borderWidth).intValue());
                        } catch (NumberFormatException nfex) {
                        }
                    } catch (NumberFormatException nfex) {
                        // This handler turns a NumberFormatException raised while storing the
                        // reference into an IEException that names the tag and the value.
                        throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} contains an invalid numerical value: {1}", BORDER_WIDTH_TAG, borderWidth));
                    }
                }
            }
            // Border style
            Node borderStyleNode = getChildNode((Element) diagramNode, BORDER_STYLE_TAG);
            if (borderStyleNode != null) {
                String borderStyle = getNodeValue(borderStyleNode);
                if (borderStyle != null && !borderStyle.trim().isEmpty()) {
                    diagram.setBorderStyle(borderStyle);
                }
            }
            // Box Background
            Node boxBackgroundColorNode = getChildNode((Element) diagramNode, BOX_BACKGROUND_COLOR_TAG);
            if (boxBackgroundColorNode != null) {
                String boxBackgroundColor = getNodeValue(boxBackgroundColorNode);
                if (boxBackgroundColor != null && !boxBackgroundColor.trim().isEmpty()) {
                    diagram.setBoxBackgroundColor(boxBackgroundColor);
                }
            }
            // Box Background Title
            Node boxBackgroundColorTitleNode = getChildNode((Element) diagramNode, BOX_BACKGROUND_COLOR_TITLE_TAG);
            if (boxBackgroundColorTitleNode != null) {
                String boxBackgroundColorTitle = getNodeValue(boxBackgroundColorTitleNode);
                if (boxBackgroundColorTitle != null && !boxBackgroundColorTitle.trim().isEmpty()) {
                    diagram.setBoxBackgroundColorTitle(boxBackgroundColorTitle);
                }
            }
            // Box Background Odd
            Node boxBackgroundColorOddNode = getChildNode((Element) diagramNode, BOX_BACKGROUND_COLOR_ODD_TAG);
            if (boxBackgroundColorOddNode != null) {
                String boxBackgroundColorOdd = getNodeValue(boxBackgroundColorOddNode);
                if (boxBackgroundColorOdd != null && !boxBackgroundColorOdd.trim().isEmpty()) {
                    diagram.setBoxBackgroundColorOdd(boxBackgroundColorOdd);
                }
            }
            // Box Background Even
            Node boxBackgroundColorEvenNode = getChildNode((Element) diagramNode, BOX_BACKGROUND_COLOR_EVEN_TAG);
            if (boxBackgroundColorEvenNode != null) {
                String boxBackgroundColorEven = getNodeValue(boxBackgroundColorEvenNode);
                if (boxBackgroundColorEven != null && !boxBackgroundColorEven.trim().isEmpty()) {
                    diagram.setBoxBackgroundColorEven(boxBackgroundColorEven);
                }
            }
            // Box Border color
            Node boxBorderColorNode = getChildNode((Element) diagramNode, BOX_BORDER_COLOR_TAG);
            if (boxBorderColorNode != null) {
                String boxBorderColor = getNodeValue(boxBorderColorNode);
                if (boxBorderColor != null && !boxBorderColor.trim().isEmpty()) {
                    diagram.setBoxBorderColor(boxBorderColor);
                }
            }
            // Scripts
            importScripts((Element) diagramNode, diagram);
            // attributes & operations
            importAttributes((Element) diagramNode, diagram);
            // Operation-Type-Name elements are gathered from the whole subtree. The Attributes
            // read just above, and the Operations and Dock-Operations read below, come only from
            // direct wrapper children of Diagram, so node and port lists are not merged into the
            // diagram.
            importOperationTypes((Element) diagramNode, diagram);
            importOperations((Element) diagramNode, diagram);
            importDockOperations((Element) diagramNode, diagram);
            // Events
            Node onSelectNode = getChildNode((Element) diagramNode, ON_SELECT_TAG);
            // Each event handler is stored only when its text is non-blank after getNodeValue's
            // whitespace normalisation. That normalisation also turns a multi-line handler into a
            // single line.
            if (onSelectNode != null) {
                String onSelectEvent = getNodeValue(onSelectNode);
                if (onSelectEvent != null && !onSelectEvent.trim().isEmpty()) {
                    diagram.setOnSelectEvent(onSelectEvent);
                }
            }
            Node onUnselectNode = getChildNode((Element) diagramNode, ON_UNSELECT_TAG);
            if (onUnselectNode != null) {
                String onUnselectEvent = getNodeValue(onUnselectNode);
                if (onUnselectEvent != null && !onUnselectEvent.trim().isEmpty()) {
                    diagram.setOnUnselectEvent(onUnselectEvent);
                }
            }
            Node onSelectMultipleStartNode = getChildNode((Element) diagramNode, ON_SELECT_MULTIPLE_START_TAG);
            if (onSelectMultipleStartNode != null) {
                String onSelectMultipleStartEvent = getNodeValue(onSelectMultipleStartNode);
                if (onSelectMultipleStartEvent != null && !onSelectMultipleStartEvent.trim().isEmpty()) {
                    diagram.setOnSelectMultipleStartEvent(onSelectMultipleStartEvent);
                }
            }
            Node onSelectMultipleEndNode = getChildNode((Element) diagramNode, ON_SELECT_MULTIPLE_END_TAG);
            if (onSelectMultipleEndNode != null) {
                String onSelectMultipleEndEvent = getNodeValue(onSelectMultipleEndNode);
                if (onSelectMultipleEndEvent != null && !onSelectMultipleEndEvent.trim().isEmpty()) {
                    diagram.setOnSelectMultipleEndEvent(onSelectMultipleEndEvent);
                }
            }
            Node onDragStartNode = getChildNode((Element) diagramNode, ON_DRAG_START_TAG);
            if (onDragStartNode != null) {
                String onDragStartEvent = getNodeValue(onDragStartNode);
                if (onDragStartEvent != null && !onDragStartEvent.trim().isEmpty()) {
                    diagram.setOnDragStartEvent(onDragStartEvent);
                }
            }
            Node onDragEndNode = getChildNode((Element) diagramNode, ON_DRAG_END_TAG);
            if (onDragEndNode != null) {
                String onDragEndEvent = getNodeValue(onDragEndNode);
                if (onDragEndEvent != null && !onDragEndEvent.trim().isEmpty()) {
                    diagram.setOnDragEndEvent(onDragEndEvent);
                }
            }
            Node onCollapseNode = getChildNode((Element) diagramNode, ON_COLLAPSE_TAG);
            if (onCollapseNode != null) {
                String onCollapseEvent = getNodeValue(onCollapseNode);
                if (onCollapseEvent != null && !onCollapseEvent.trim().isEmpty()) {
                    diagram.setOnCollapseEvent(onCollapseEvent);
                }
            }
            Node onExpandNode = getChildNode((Element) diagramNode, ON_EXPAND_TAG);
            if (onExpandNode != null) {
                String onExpandEvent = getNodeValue(onExpandNode);
                if (onExpandEvent != null && !onExpandEvent.trim().isEmpty()) {
                    diagram.setOnExpandEvent(onExpandEvent);
                }
            }
            // Import embedded diagrams
            NodeList embeddedDiagramNodeList = ((Element)diagramNode).getElementsByTagName(EMBEDDED_DIAGRAM_TAG);
            // Embedded diagrams are collected from the whole subtree, in document order. Each
            // needs a non-blank name attribute, or the import stops with an exception.
            if (embeddedDiagramNodeList != null) {
                for (int i = 0; i < embeddedDiagramNodeList.getLength(); i++) {
                    Node embeddedDiagramNode = embeddedDiagramNodeList.item(i);
                    importEmbeddedDiagram((Element)embeddedDiagramNode, diagram);
                }
            }
            // Import nodes
            NodeList nodeNodeList = ((Element)diagramNode).getElementsByTagName(NODE_TAG);
            // Nodes come before connections and groups. importXConnection looks up existing ports
            // by id, and importXGroup links member ids to nodes already in the diagram. Node
            // elements are found anywhere below Diagram, in document order.
            if (nodeNodeList != null) {
                for (int i = 0; i < nodeNodeList.getLength(); i++) {
                    Node node = nodeNodeList.item(i);
                    importXNode((Element)node, diagram);
                }
            }
            // Import connections
            NodeList connectionNodeList = ((Element)diagramNode).getElementsByTagName(CONNECTION_TAG);
            // A connection whose two ends both resolve to existing ports is linked to those ports.
            // Any other connection is created from the raw identifiers.
            if (connectionNodeList != null) {
                for (int i = 0; i < connectionNodeList.getLength(); i++) {
                    Node connection = connectionNodeList.item(i);
                    importXConnection((Element)connection, diagram);
                }
            }
            // Import background texts
            NodeList backgroundTextNodeList = ((Element)diagramNode).getElementsByTagName(BACKGROUND_TEXT);
            // Background texts and images are also gathered from the whole subtree in document
            // order. Each applies the same non-strict skip of an already used id.
            if (backgroundTextNodeList != null) {
                for (int i = 0; i < backgroundTextNodeList.getLength(); i++) {
                    Node backgroundText = backgroundTextNodeList.item(i);
                    importXBackgroundText((Element)backgroundText, diagram);
                }
            }
            // Import background images
            NodeList backgroundImageNodeList = ((Element)diagramNode).getElementsByTagName(BACKGROUND_IMAGE);
            if (backgroundImageNodeList != null) {
                for (int i = 0; i < backgroundImageNodeList.getLength(); i++) {
                    Node backgroundImage = backgroundImageNodeList.item(i);
                    importXBackgroundImage((Element)backgroundImage, diagram);
                }
            }
            // Import groups
            NodeList groupNodeList = ((Element)diagramNode).getElementsByTagName(GROUP_TAG);
            // Groups come last among the items, so importXGroup can link each Node-Reference id to
            // a node that has already been created.
            if (groupNodeList != null) {
                for (int i = 0; i < groupNodeList.getLength(); i++) {
                    Node groupNode = groupNodeList.item(i);
                    importXGroup((Element)groupNode, diagram);
                }
            }
            // Initial case packet
            importInitialCasePacket((Element)diagramNode, diagram);
        }

        return diagram;
    }

    /**
     * Creates one diagram reference per Diagram-Reference found anywhere under Layers. Name and
     * solution are read as attributes, and are empty strings when absent. Attribute-Mapping
     * entries, collected from anywhere inside the reference, fill a From-to-To map. A From or To
     * that is missing or empty throws. An empty map is passed on as null. Throws if Layers has no
     * Diagram-Reference at all.
     */
    private static void importLayers(Element layerElement, XLayer layer) throws XException {

        NodeList diagramReferenceList = layerElement.getElementsByTagName(DIAGRAM_REFERENCE_TAG);
        if (diagramReferenceList != null && diagramReferenceList.getLength() != 0) {
            for (int i = 0; i < diagramReferenceList.getLength(); i++) {
                // Import Diagram-References
                Node diagramReference = diagramReferenceList.item(i);
                // Parse name attribute
                String name = ((Element) diagramReference).getAttribute(NAME_ATT);
                // Parse solution attribute
                String solution = ((Element) diagramReference).getAttribute(SOLUTION_ATT);
                // Parse Attribute-Mappings
                Map<String, String> parameterMappings = null;
                NodeList attributeMappingList = ((Element) diagramReference).getElementsByTagName(ATTRIBUTE_MAPPING_TAG);
                if (attributeMappingList != null) {
                    // The map is sized to the number of mappings. A repeated From value overwrites
                    // the earlier entry, so the last mapping for a key wins.
                    parameterMappings = new HashMap<String, String>(attributeMappingList.getLength());
                    for (int j = 0; j < attributeMappingList.getLength(); j++) {
                        Node attributeMapping = attributeMappingList.item(j);
                        // getChildNode returns null when From is absent, and getNodeValue(null)
                        // returns null. The null check below then raises the missing-or-empty
                        // error.
                        Node fromNode = getChildNode((Element) attributeMapping, FROM_TAG);
                        String parameterNameValue = getNodeValue(fromNode);
                        if (parameterNameValue != null && !parameterNameValue.trim().isEmpty()) {
                            Node toNode = getChildNode((Element) attributeMapping, TO_TAG);
                            String xmapsParameterNameValue = getNodeValue(toNode);
                            if (xmapsParameterNameValue != null && !xmapsParameterNameValue.trim().isEmpty()) {
                                parameterMappings.put(parameterNameValue, xmapsParameterNameValue);
                            } 
                            else {
                                throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is missing or empty", TO_TAG, ATTRIBUTE_MAPPING_TAG));
                            }
                        } 
                        else {
                            throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is missing or empty", FROM_TAG, ATTRIBUTE_MAPPING_TAG));
                        }
                    }
                }
                // Example: a reference with no Attribute-Mapping elements passes null, and so does
                // one whose map ended up empty.
                layer.createDiagramReference(name, solution, (parameterMappings == null || parameterMappings.isEmpty()) ? null : parameterMappings);
            }
        } else {
            throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is missing", DIAGRAM_REFERENCE_TAG, LAYERS_TAG));
        }
    }
    
    /**
     * Creates every Node-Type under the diagram, in document order, before any node is read. Each
     * one must carry a non-blank name.
     */
    private static void importNodeTypes(Element diagramElement, XDiagram diagram) throws XException {

        // Import Node-Types
        NodeList nodeTypeNodeList = diagramElement.getElementsByTagName(NODE_TYPE_TAG);
        if (nodeTypeNodeList != null) {
            for (int i = 0; i < nodeTypeNodeList.getLength(); i++) {
                importNodeType((Element)nodeTypeNodeList.item(i), diagram);
            }
        }
    }

    /**
     * Creates the type through the diagram first, then fills optional properties from direct
     * children, each set only when non-blank. The values stay strings; no numeric or boolean
     * parsing happens at type level. Throws when the name attribute is blank or absent, before
     * anything is created.
     */
    private static void importNodeType(Element nodeTypeElement, XDiagram diagram) throws XException {
        XNodeType xNodeType = null;

        // Parse name attribute
        String name = nodeTypeElement.getAttribute(NAME_ATT);
        if (name != null && !name.trim().isEmpty()) {
            xNodeType = diagram.createXNodeType(name);
        } else {
            throw new IEException(MessageFormat.format("Error parsing XML: Attribute {0} inside tag {1} is missing", NAME_ATT, NODE_TYPE_TAG));
        }

        // Text
        Node textNode = getChildNode(nodeTypeElement, TEXT_TAG);
        if (textNode != null) {
            String text = getNodeValue(textNode);
            if (text != null && !text.trim().isEmpty()) {
                xNodeType.setText(text);
            }
            // The color comes from Text's color attribute and is read even when the Text body is
            // empty. This matches the exporter, which writes Text with an empty body just to hold
            // the color.
            String textColor = ((Element) textNode).getAttribute(COLOR_ATT);
            if (textColor != null && !textColor.trim().isEmpty()) {
                xNodeType.setTextColor(textColor);
            }
        }
        // Image
        Node imageNode = getChildNode(nodeTypeElement, IMAGE_TAG);
        if (imageNode != null) {
            String image = getNodeValue(imageNode);
            if (image != null && !image.trim().isEmpty()) {
                xNodeType.setImage(image);
            }
        }
        // Background
        Node backgroundNode = getChildNode(nodeTypeElement, BACKGROUND_TAG);
        if (backgroundNode != null) {
            String backgroundColor = getNodeValue(backgroundNode);
            if (backgroundColor != null && !backgroundColor.trim().isEmpty()) {
                xNodeType.setBackgroundColor(backgroundColor);
            }
        }
        // Border-Color
        Node borderColorNode = getChildNode(nodeTypeElement, BORDER_COLOR_TAG);
        if (borderColorNode != null) {
            String borderColor = getNodeValue(borderColorNode);
            if (borderColor != null && !borderColor.trim().isEmpty()) {
                xNodeType.setBorderColor(borderColor);
            }
        }
        // Border-Width
        Node borderWidthNode = getChildNode(nodeTypeElement, BORDER_WIDTH_TAG);
        if (borderWidthNode != null) {
            String borderWidth = getNodeValue(borderWidthNode);
            if (borderWidth != null && !borderWidth.trim().isEmpty()) {
                // Border-Width and the geometry values stay strings on a node type. Integer
                // parsing happens only for nodes, in importXNode.
                xNodeType.setBorderWidth(borderWidth);
            }
        }
        // Center ports
        Node centerPortsNode = getChildNode(nodeTypeElement, CENTER_PORTS_TAG);
        if (centerPortsNode != null) {
            String centerPorts = getNodeValue(centerPortsNode);
            if (centerPorts != null && !centerPorts.trim().isEmpty()) {
                xNodeType.setCenterPorts(centerPorts);
            }
        }
        // Level
        Node levelNode = getChildNode(nodeTypeElement, SORTING_LEVEL_TAG);
        if (levelNode != null) {
            String level = getNodeValue(levelNode);
            if (level != null && !level.trim().isEmpty()) {
                xNodeType.setLevel(level);
            }
        }
        // Tooltip
        Node tooltipNode = getChildNode(nodeTypeElement, TOOLTIP_TAG);
        if (tooltipNode != null) {
            String tooltip = getNodeValue(tooltipNode);
            if (tooltip != null && !tooltip.trim().isEmpty()) {
                xNodeType.setTooltip(tooltip);
            }
        }
        // X
        Node xNode = getChildNode(nodeTypeElement, X_TAG);
        if (xNode != null) {
            String x = getNodeValue(xNode);
            if (x != null && !x.trim().isEmpty()) {
                xNodeType.setX(x);
            }
        }
        // Y
        Node yNode = getChildNode(nodeTypeElement, Y_TAG);
        if (yNode != null) {
            String y = getNodeValue(yNode);
            if (y != null && !y.trim().isEmpty()) {
                xNodeType.setY(y);
            }
        }
        // Width
        Node widthNode = getChildNode(nodeTypeElement, WIDTH_TAG);
        if (widthNode != null) {
            String width = getNodeValue(widthNode);
            if (width != null && !width.trim().isEmpty()) {
                xNodeType.setWidth(width);
            }
        }
        // Height
        Node heightNode = getChildNode(nodeTypeElement, HEIGHT_TAG);
        if (heightNode != null) {
            String height = getNodeValue(heightNode);
            if (height != null && !height.trim().isEmpty()) {
                xNodeType.setHeight(height);
            }
        }
    }

    /**
     * Port types, like node types, are collected from the whole subtree and created before any
     * port.
     */
    private static void importPortTypes(Element diagramElement, XDiagram diagram) throws XException {

        // Import Port-Types
        NodeList portTypeNodeList = diagramElement.getElementsByTagName(PORT_TYPE_TAG);
        if (portTypeNodeList != null) {
            for (int i = 0; i < portTypeNodeList.getLength(); i++) {
                importPortType((Element)portTypeNodeList.item(i), diagram);
            }
        }
    }

    /**
     * Same pattern as importNodeType, for Port-Type. The name is required, and Text with its color
     * attribute, Background, Border-Color, Hidden and Tooltip are stored as raw strings.
     */
    private static void importPortType(Element portTypeElement, XDiagram diagram) throws XException {
        XPortType xPortType = null;

        // Parse name attribute
        String name = portTypeElement.getAttribute(NAME_ATT);
        if (name != null && !name.trim().isEmpty()) {
            xPortType = diagram.createXPortType(name);
        } else {
            throw new IEException(MessageFormat.format("Error parsing XML: Attribute {0} inside tag {1} is missing", NAME_ATT, PORT_TYPE_TAG));
        }

        // Text
        Node textNode = getChildNode(portTypeElement, TEXT_TAG);
        if (textNode != null) {
            String text = getNodeValue(textNode);
            if (text != null && !text.trim().isEmpty()) {
                xPortType.setText(text);
            }
            String textColor = ((Element) textNode).getAttribute(COLOR_ATT);
            if (textColor != null && !textColor.trim().isEmpty()) {
                xPortType.setTextColor(textColor);
            }
        }
        // Background
        Node backgroundNode = getChildNode(portTypeElement, BACKGROUND_TAG);
        if (backgroundNode != null) {
            String backgroundColor = getNodeValue(backgroundNode);
            if (backgroundColor != null && !backgroundColor.trim().isEmpty()) {
                xPortType.setBackgroundColor(backgroundColor);
            }
        }
        // Border-Color
        Node borderColorNode = getChildNode(portTypeElement, BORDER_COLOR_TAG);
        if (borderColorNode != null) {
            String borderColor = getNodeValue(borderColorNode);
            if (borderColor != null && !borderColor.trim().isEmpty()) {
                xPortType.setBorderColor(borderColor);
            }
        }
        // Hidden
        Node hiddenNode = getChildNode(portTypeElement, HIDDEN_TAG);
        if (hiddenNode != null) {
            String hidden = getNodeValue(hiddenNode);
            if (hidden != null && !hidden.trim().isEmpty()) {
                xPortType.setHidden(hidden);
            }
        }
        // Tooltip
        Node tooltipNode = getChildNode(portTypeElement, TOOLTIP_TAG);
        if (tooltipNode != null) {
            String tooltip = getNodeValue(tooltipNode);
            if (tooltip != null && !tooltip.trim().isEmpty()) {
                xPortType.setTooltip(tooltip);
            }
        }
    }

    /**
     * Connection types, like node and port types, are created before any connection reads its
     * Connection-Type-Reference.
     */
    private static void importConnectionTypes(Element diagramElement, XDiagram diagram) throws XException {

        // Import Connection-Types
        NodeList connectionTypeNodeList = diagramElement.getElementsByTagName(CONNECTION_TYPE_TAG);
        if (connectionTypeNodeList != null) {
            for (int i = 0; i < connectionTypeNodeList.getLength(); i++) {
                importConnectionType((Element)connectionTypeNodeList.item(i), diagram);
            }
        }
    }

    /**
     * Same shape as importNodeType. The name is required, and Text, Color, Width, Image, Dash,
     * Line-Type and Tooltip are stored as raw strings. No color attribute is read from Text here,
     * matching the exporter, which writes none for connection types.
     */
    private static void importConnectionType(Element connectionTypeElement, XDiagram diagram) throws XException {
        XConnectionType xConnectionType = null;

        // Parse name attribute
        String name = connectionTypeElement.getAttribute(NAME_ATT);
        if (name != null && !name.trim().isEmpty()) {
            xConnectionType = diagram.createXConnectionType(name);
        } else {
            throw new IEException(MessageFormat.format("Error parsing XML: Attribute {0} inside tag {1} is missing", NAME_ATT, CONNECTION_TYPE_TAG));
        }

        // Text
        Node textNode = getChildNode(connectionTypeElement, TEXT_TAG);
        if (textNode != null) {
            String text = getNodeValue(textNode);
            if (text != null && !text.trim().isEmpty()) {
                xConnectionType.setText(text);
            }
        }

        // Color
        Node colorNode = getChildNode(connectionTypeElement, COLOR_TAG);
        if (colorNode != null) {
            String color = getNodeValue(colorNode);
            if (color != null && !color.trim().isEmpty()) {
                xConnectionType.setColor(color);
            }
        }
        // Width
        Node widthNode = getChildNode(connectionTypeElement, WIDTH_TAG);
        if (widthNode != null) {
            String width = getNodeValue(widthNode);
            if (width != null && !width.trim().isEmpty()) {
                xConnectionType.setWidth(width);
            }
        }
        // Image
        Node imageNode = getChildNode(connectionTypeElement, IMAGE_TAG);
        if (imageNode != null) {
            String image = getNodeValue(imageNode);
            if (image != null && !image.trim().isEmpty()) {
                xConnectionType.setImage(image);
            }
        }

        // Dash
        Node dashNode = getChildNode(connectionTypeElement, DASH_TAG);
        if (dashNode != null) {
            String dash = getNodeValue(dashNode);
            if (dash != null && !dash.trim().isEmpty()) {
                xConnectionType.setDash(dash);
            }
        }

        // Line-Type
        Node lineTypeNode = getChildNode(connectionTypeElement, LINE_TYPE_TAG);
        if (lineTypeNode != null) {
            String lineType = getNodeValue(lineTypeNode);
            if (lineType != null && !lineType.trim().isEmpty()) {
                xConnectionType.setLineType(lineType);
            }
        }
        // Tooltip
        Node tooltipNode = getChildNode(connectionTypeElement, TOOLTIP_TAG);
        if (tooltipNode != null) {
            String tooltip = getNodeValue(tooltipNode);
            if (tooltip != null && !tooltip.trim().isEmpty()) {
                xConnectionType.setTooltip(tooltip);
            }
        }
    }

    /**
     * Group types are collected from the whole subtree and created before any group resolves its
     * Group-Type-Reference.
     */
    private static void importGroupTypes(Element diagramElement, XDiagram diagram) throws XException {

        // Import group-Types
        NodeList groupTypeNodeList = diagramElement.getElementsByTagName(GROUP_TYPE_TAG);
        if (groupTypeNodeList != null) {
            for (int i = 0; i < groupTypeNodeList.getLength(); i++) {
                importGroupType((Element)groupTypeNodeList.item(i), diagram);
            }
        }
    }

    /**
     * The name is required. Text with its color attribute, Front-Image, Image, Background,
     * Collapsed-Background and Collapsed are stored as raw strings; Collapsed is not parsed into a
     * boolean at type level.
     */
    private static void importGroupType(Element groupTypeElement, XDiagram diagram) throws XException {
        XGroupType xGroupType = null;

        // Parse name attribute
        String name = groupTypeElement.getAttribute(NAME_ATT);
        if (name != null && !name.trim().isEmpty()) {
            xGroupType = diagram.createXGroupType(name);
        } else {
            throw new IEException(MessageFormat.format("Error parsing XML: Attribute {0} inside tag {1} is missing", NAME_ATT, GROUP_TYPE_TAG));
        }

        // Text
        Node textNode = getChildNode(groupTypeElement, TEXT_TAG);
        if (textNode != null) {
            String text = getNodeValue(textNode);
            if (text != null && !text.trim().isEmpty()) {
                xGroupType.setText(text);
            }
            String textColor = ((Element) textNode).getAttribute(COLOR_ATT);
            if (textColor != null && !textColor.trim().isEmpty()) {
                xGroupType.setTextColor(textColor);
            }
        }

        // Front image
        Node frontImageNode = getChildNode(groupTypeElement, FRONT_IMAGE_TAG);
        if (frontImageNode != null) {
            String frontImage = getNodeValue(frontImageNode);
            if (frontImage != null && !frontImage.trim().isEmpty()) {
                xGroupType.setFrontImage(frontImage);
            }
        }
        // Image
        Node imageNode = getChildNode(groupTypeElement, IMAGE_TAG);
        if (imageNode != null) {
            String image = getNodeValue(imageNode);
            if (image != null && !image.trim().isEmpty()) {
                xGroupType.setImage(image);
            }
        }

        // Background
        Node backgroundNode = getChildNode(groupTypeElement, BACKGROUND_TAG);
        if (backgroundNode != null) {
            String background = getNodeValue(backgroundNode);
            if (background != null && !background.trim().isEmpty()) {
                xGroupType.setBackgroundColor(background);
            }
        }
        // Collapsed Background
        Node collapsedBackgroundNode = getChildNode(groupTypeElement, COLLAPSED_BACKGROUND_TAG);
        if (collapsedBackgroundNode != null) {
            String collapsedBackground = getNodeValue(collapsedBackgroundNode);
            if (collapsedBackground != null && !collapsedBackground.trim().isEmpty()) {
                xGroupType.setCollapsedBackgroundColor(collapsedBackground);
            }
        }
        // Collapsed
        Node collapsedNode = getChildNode(groupTypeElement, COLLAPSED_TAG);
        if (collapsedNode != null) {
            String collapsed = getNodeValue(collapsedNode);
            if (collapsed != null && !collapsed.trim().isEmpty()) {
                xGroupType.setCollapsed(collapsed);
            }
        }
    }

    /**
     * Reads the direct Condition child of element. Returns null when there is no Condition, or
     * when both its text and its role are blank, so an empty Condition and a missing one look the
     * same to callers. The role is read with getAttribute, so a Condition with text but no role
     * yields an XCondition whose role is an empty string.
     */
    private static XCondition importCondition(Element element) throws XException {
        // Condition
        Node conditionNode = getChildNode(element, CONDITION_TAG);
        String condition = getNodeValue(conditionNode);
        // role
        String role = (conditionNode == null) ? null : ((Element)conditionNode).getAttribute(ROLE_ATT);
        // Example: a Condition with role="r" and only spaces inside reads text "" and role "r", so
        // an XCondition with empty text is returned. An empty Condition with no role returns null.
        return (((condition == null) || condition.trim().isEmpty()) && ((role == null) || role.trim().isEmpty())) 
             ? null 
             : new XCondition(condition, role);
    }

    /**
     * Adds one find-by to item for each direct Find-By child, in document order. Each needs a
     * non-empty Method. Key children are optional, but each Key present must be non-empty. isEmpty
     * is enough as a blank check, because getNodeValue has already trimmed, so a whitespace-only
     * Method reads as empty.
     */
    private static void importFindBys(Element element, XItem item) throws XException {
        if (element != null) {
            Node[] findByNodes = getChildNodes(element, FIND_BY_TAG);
            if (findByNodes != null) {
                for (Node findByNode : findByNodes) {
                    XCondition condition = importCondition((Element)findByNode);
                    // Method
                    Node methodNode = getChildNode((Element)findByNode, METHOD_TAG);
                    // A Find-By without a Method stops the whole import, even when it has Keys.
                    if (methodNode != null) {
                        String methodName = getNodeValue(methodNode);
                        if (methodName != null && !methodName.isEmpty()) {
                            List<XFindByKey> keyList = null;
                            Node[] keyNodes = getChildNodes((Element)findByNode, KEY_TAG);
                            if (keyNodes != null) {
                                keyList = new ArrayList<XFindByKey>(keyNodes.length);
                                for (Node keyNode : keyNodes) {
                                    String keyValue = getNodeValue(keyNode);
                                    if (keyValue != null && !keyValue.isEmpty()) {
                                        // The type attribute is optional. When it is absent,
                                        // getAttribute gives an empty string, which is stored as
                                        // the key's type.
                                        String keyType = ((Element)keyNode).getAttribute(TYPE_ATT);
                                        keyList.add(new XFindByKey(keyValue, keyType));
                                    } 
                                    else {
                                        throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is empty", KEY_TAG, FIND_BY_TAG));
                                    }
                                }
                            }
                            // The condition read at the top of the loop is passed here, possibly
                            // null. keys is null, not an empty array, when there is no Key child.
                            item.addFindBy(condition, methodName, (keyList == null) ? null : keyList.toArray(new XFindByKey[0]));
                        } 
                        else {
                            throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is empty", METHOD_TAG, FIND_BY_TAG));
                        }
                    }
                    else {
                        throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is missing", METHOD_TAG, FIND_BY_TAG));
                    }
                }
            }
        }
    }

    /**
     * Adds every Script element found anywhere under the diagram, in document order. A Script with
     * no content yields null and is skipped. One holding only whitespace is trimmed to an empty
     * string and is still added.
     */
    private static void importScripts(Element diagramElement, XDiagram diagram) throws XException {
        if (diagramElement != null) {
            NodeList scriptNodeList = diagramElement.getElementsByTagName(SCRIPT_TAG);
            if (scriptNodeList != null) {
                for (int i = 0; i < scriptNodeList.getLength(); i++) {
                    String script = getNodeValue(scriptNodeList.item(i));
                    if (script != null) {
                        diagram.addScript(script);
                    }
                }
            }
        }
    }

    /**
     * Reads Variable-Value entries from a direct Initial-Case-Packet child. Each entry needs a
     * Name child with non-blank text and a Value child. The value itself may be empty.
     */
    private static void importInitialCasePacket(Element diagramElement, XDiagram diagram) throws XException {
        if (diagramElement != null) {
            Node initialCasePacketNode = getChildNode(diagramElement, INITIAL_CASE_PACKET_TAG);
            if (initialCasePacketNode != null) {
                // All Variable-Value elements below the packet count, not only direct children, in
                // document order.
                NodeList variableValueNodeList = ((Element)initialCasePacketNode).getElementsByTagName(VARIABLE_VALUE_TAG);
                if (variableValueNodeList != null) {
                    for (int i = 0; i < variableValueNodeList.getLength(); i++) {
                        Node variableValueNode = variableValueNodeList.item(i);
                        // Name
                        Node nameNode = getChildNode((Element)variableValueNode, NAME_TAG);
                        if (nameNode != null) {
                            String name = getNodeValue(nameNode);
                            if (name != null && !name.trim().isEmpty()) {
                                Node valueNode = getChildNode((Element)variableValueNode, VALUE_TAG);
                                if (valueNode != null) {
                                    String value = getNodeValue(valueNode);
                                    // value is null when Value has no content. Export writes a
                                    // null value back as an empty Value element.
                                    diagram.addVariable(name, value);
                                } 
                                else {
                                    throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is missing", VALUE_TAG, VARIABLE_VALUE_TAG));
                                }
                            } 
                            else {
                                throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is empty", NAME_TAG, VARIABLE_VALUE_TAG));
                            }
                        } 
                        else {
                            throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is missing", NAME_TAG, VARIABLE_VALUE_TAG));
                        }
                    }
                }
            }
        }
    }

    /**
     * Follows the same rules as importAttributes, but reads the direct Layer-Attributes child and
     * calls addLayerAttribute. In the shown code only importXNode calls it.
     */
    private static void importLayerAttributes(Element itemElement, XItem item) throws XException {
        if (itemElement != null) {
            Node attributesNode = getChildNode(itemElement, LAYER_ATTRIBUTES_TAG);
            if (attributesNode != null) {
                NodeList attributeNodeList = ((Element)attributesNode).getElementsByTagName(ATTRIBUTE_TAG);
                if (attributeNodeList != null) {
                    for (int i = 0; i < attributeNodeList.getLength(); i++) {
                        Node attributeNode = attributeNodeList.item(i);
                        // Name
                        Node nameNode = getChildNode((Element)attributeNode, NAME_TAG);
                        if (nameNode != null) {
                            String name = getNodeValue(nameNode);
                            if (name != null && !name.trim().isEmpty()) {
                                Node valueNode = getChildNode((Element)attributeNode, VALUE_TAG);
                                if (valueNode != null) {
                                    String value = getNodeValue(valueNode);
                                    item.addLayerAttribute(name, value);
                                } 
                                else {
                                    throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is missing", VALUE_TAG, ATTRIBUTE_TAG));
                                }
                            } 
                            else {
                                throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is empty", NAME_TAG, ATTRIBUTE_TAG));
                            }
                        } 
                        else {
                            throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is missing", NAME_TAG, ATTRIBUTE_TAG));
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads Attribute entries from the direct Attributes child of itemElement. The Attribute
     * search inside that wrapper covers all its descendants, in document order. Each entry needs a
     * non-blank Name and a Value element; the value may be empty, and then null is passed.
     */
    private static void importAttributes(Element itemElement, XItem item) throws XException {
        if (itemElement != null) {
            Node attributesNode = getChildNode(itemElement, ATTRIBUTES_TAG);
            if (attributesNode != null) {
                NodeList attributeNodeList = ((Element)attributesNode).getElementsByTagName(ATTRIBUTE_TAG);
                if (attributeNodeList != null) {
                    for (int i = 0; i < attributeNodeList.getLength(); i++) {
                        Node attributeNode = attributeNodeList.item(i);
                        // Name
                        Node nameNode = getChildNode((Element)attributeNode, NAME_TAG);
                        if (nameNode != null) {
                            String name = getNodeValue(nameNode);
                            if (name != null && !name.trim().isEmpty()) {
                                Node valueNode = getChildNode((Element)attributeNode, VALUE_TAG);
                                if (valueNode != null) {
                                    String value = getNodeValue(valueNode);
                                    item.addAttribute(name, value);
                                } 
                                else {
                                    throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is missing", VALUE_TAG, ATTRIBUTE_TAG));
                                }
                            } 
                            else {
                                throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is empty", NAME_TAG, ATTRIBUTE_TAG));
                            }
                        } 
                        else {
                            throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is missing", NAME_TAG, ATTRIBUTE_TAG));
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects Operation-Type-Name elements anywhere below the diagram element. Name is required
     * and must be non-blank. Description is optional and is null when absent.
     */
    private static void importOperationTypes(Element diagramElement, XDiagram diagram) throws XException {
        if (diagramElement != null) {
            NodeList operationTypeNameNodeList = diagramElement.getElementsByTagName(OPERATION_TYPE_NAME_TAG);
            if (operationTypeNameNodeList != null) {
                for (int i = 0; i < operationTypeNameNodeList.getLength(); i++) {
                    Node operationTypeNameNode = operationTypeNameNodeList.item(i);
                    // Name
                    Node nameNode = getChildNode((Element)operationTypeNameNode, NAME_TAG);
                    if (nameNode != null) {
                        String name = getNodeValue(nameNode);
                        if (name != null && !name.trim().isEmpty()) {
                            Node descriptionNode = getChildNode((Element)operationTypeNameNode, DESCRIPTION_TAG);
                            String description = (descriptionNode == null) ? null : getNodeValue(descriptionNode);
                            diagram.addOperationType(name, description);
                        } 
                        else {
                            throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is empty", NAME_TAG, OPERATION_TYPE_NAME_TAG));
                        }
                    } 
                    else {
                        throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is missing", NAME_TAG, OPERATION_TYPE_NAME_TAG));
                    }
                }
            }
        }
    }

    /**
     * Reads Operation entries from the direct Operations child. Name and Action are required and
     * must be non-blank; the order of the checks decides which error appears first (missing Name,
     * empty Name, missing Action, empty Action). Condition and Operation-Type are optional and
     * arrive as null when absent.
     */
    private static void importOperations(Element itemElement, XItem item) throws XException {
        if (itemElement != null) {
            Node operationsNode = getChildNode(itemElement, OPERATIONS_TAG);
            if (operationsNode != null) {
                NodeList operationNodeList = ((Element)operationsNode).getElementsByTagName(OPERATION_TAG);
                if (operationNodeList != null) {
                    for (int i = 0; i < operationNodeList.getLength(); i++) {
                        Node operationNode = operationNodeList.item(i);
                        // Name
                        Node nameNode = getChildNode((Element)operationNode, NAME_TAG);
                        if (nameNode != null) {
                            String name = getNodeValue(nameNode);
                            if (name != null && !name.trim().isEmpty()) {
                                Node actionNode = getChildNode((Element)operationNode, ACTION_TAG);
                                if (actionNode != null) {
                                    String action = getNodeValue(actionNode);
                                    if (action != null && !action.trim().isEmpty()) {
                                        XCondition condition = importCondition((Element)operationNode);
                                        Node operationTypeNode = getChildNode((Element)operationNode, OPERATION_TYPE_TAG);
                                        // getNodeValue(null) returns null, so a missing
                                        // Operation-Type passes a null type.
                                        String type = getNodeValue(operationTypeNode);
                                        item.addOperation(name, action, type, condition);
                                    } 
                                    else {
                                        throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is empty", ACTION_TAG, OPERATION_TAG));
                                    }
                                } 
                                else {
                                    throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is missing", ACTION_TAG, OPERATION_TAG));
                                }
                            } 
                            else {
                                throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is empty", NAME_TAG, OPERATION_TAG));
                            }
                        } 
                        else {
                            throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is missing", NAME_TAG, OPERATION_TAG));
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads Dock-Operation entries from the direct Dock-Operations child. Image and Action are
     * required and must be non-empty. alt, toggle and toggled come from attributes, and Condition
     * and Operation-Type from optional children.
     */
    private static void importDockOperations(Element diagramElement, XDiagram diagram) throws XException {
        if (diagramElement != null) {
            Node dockOperationsNode = getChildNode(diagramElement, DOCK_OPERATIONS_TAG);
            if (dockOperationsNode != null) {
                NodeList dockOperationNodeList = ((Element)dockOperationsNode).getElementsByTagName(DOCK_OPERATION_TAG);
                if (dockOperationNodeList != null) {
                    for (int i = 0; i < dockOperationNodeList.getLength(); i++) {
                        Node dockOperationNode = dockOperationNodeList.item(i);
                        // Image
                        Node imageNode = getChildNode((Element)dockOperationNode, IMAGE_TAG);
                        if (imageNode != null) {
                            String image = getNodeValue(imageNode);
                            if (image != null && !image.isEmpty()) {
                                Node actionNode = getChildNode((Element)dockOperationNode, ACTION_TAG);
                                if (actionNode != null) {
                                    String action = getNodeValue(actionNode);
                                    if (action != null && !action.isEmpty()) {
                                        String alt = ((Element)dockOperationNode).getAttribute(ALT_ATT);
                                        // getAttribute returns an empty string, not null, when
                                        // toggle is absent, and new Boolean("") is false, so a
                                        // missing attribute still yields false. Example:
                                        // toggle="TRUE" gives true, and toggle="1" gives false.
                                        boolean toggle = (((Element)dockOperationNode).getAttribute(TOGGLE_ATT)) == null ? false : new Boolean(((Element)dockOperationNode).getAttribute(TOGGLE_ATT)).booleanValue();
                                        boolean toggled = (((Element)dockOperationNode).getAttribute(TOGGLED_ATT)) == null ? false : new Boolean(((Element)dockOperationNode).getAttribute(TOGGLED_ATT)).booleanValue();
                                        XCondition condition = importCondition((Element)dockOperationNode);
                                        Node operationTypeNode = getChildNode((Element)dockOperationNode, OPERATION_TYPE_TAG);
                                        String type = getNodeValue(operationTypeNode);
                                        diagram.addDockOperation(image, action, alt, toggle, toggled, type, condition);
                                    } 
                                    else {
                                        throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is empty", ACTION_TAG, DOCK_OPERATION_TAG));
                                    }
                                } 
                                else {
                                    throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is missing", ACTION_TAG, DOCK_OPERATION_TAG));
                                }
                            } 
                            else {
                                throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is empty", IMAGE_TAG, DOCK_OPERATION_TAG));
                            }
                        } 
                        else {
                            throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is missing", IMAGE_TAG, DOCK_OPERATION_TAG));
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates an embedded diagram from its name and solution attributes and an optional Id child,
     * null when absent. The name must be non-blank; solution may be an empty string. Optional
     * style children are stored when non-blank. X and Y keep the raw string as the reference and
     * also set the integer when it parses.
     */
    private static void importEmbeddedDiagram(Element embeddedDiagramElement, XDiagram diagram) throws XException {

        // Id
        Node idNode = getChildNode(embeddedDiagramElement, ID_TAG);
        String id = (idNode == null) ? null : getNodeValue(idNode);
        // Parse name attribute
        String name = embeddedDiagramElement.getAttribute(NAME_ATT);
        String solution = embeddedDiagramElement.getAttribute(SOLUTION_ATT);
        if (name != null && !name.trim().isEmpty()) {
            // The embedded diagram is created from id, name and solution, and then named again
            // with setName. solution is an empty string when the attribute is absent.
            XEmbeddedDiagram embeddedDiagram = diagram.createXEmbeddedDiagram(id, name, solution);
            embeddedDiagram.setName(name);
            // Import front image
            Node frontImageNode = getChildNode(embeddedDiagramElement, FRONT_IMAGE_TAG);
            if (frontImageNode != null) {
                String frontImage = getNodeValue(frontImageNode);
                if (frontImage != null && !frontImage.trim().isEmpty()) {
                    embeddedDiagram.setFrontImage(frontImage);
                }
            }
            // Import image
            Node imageNode = getChildNode(embeddedDiagramElement, IMAGE_TAG);
            if (imageNode != null) {
                String image = getNodeValue(imageNode);
                if (image != null && !image.trim().isEmpty()) {
                    embeddedDiagram.setImage(image);
                }
            }
            // Import background
            Node backgroundColorNode = getChildNode(embeddedDiagramElement, BACKGROUND_TAG);
            if (backgroundColorNode != null) {
                String backgroundColor = getNodeValue(backgroundColorNode);
                if (backgroundColor != null && !backgroundColor.trim().isEmpty()) {
                    embeddedDiagram.setBackgroundColor(backgroundColor);
                }
            }
            // Import collapsed background
            Node collapsedColorNode = getChildNode(embeddedDiagramElement, COLLAPSED_BACKGROUND_TAG);
            if (collapsedColorNode != null) {
                String collapsedColor = getNodeValue(collapsedColorNode);
                if (collapsedColor != null && !collapsedColor.trim().isEmpty()) {
                    embeddedDiagram.setCollapsedColor(collapsedColor);
                }
            }
            // Import collapsed
            Node collapsedNode = getChildNode(embeddedDiagramElement, COLLAPSED_TAG);
            if (collapsedNode != null) {
                // Boolean.parseBoolean returns false for null, so an empty Collapsed element means
                // not collapsed. Only a case-insensitive "true" collapses it.
                embeddedDiagram.setCollapsed(Boolean.parseBoolean(getNodeValue(collapsedNode)));
            }

            // Import X
            Node xNode = getChildNode(embeddedDiagramElement, X_TAG);
            if (xNode != null) {
                String x = getNodeValue(xNode);
                if (x != null && !x.trim().isEmpty()) {
                    embeddedDiagram.setXReference(x);
                    try {
                        // A non-numeric X such as "auto" leaves the integer unset and keeps only
                        // the reference string. Y below behaves the same way.
                        embeddedDiagram.setX(new Long(x).intValue());
                    } catch (NumberFormatException nfex) {
                    }
                }
            }
            // Import Y
            Node yNode = getChildNode(embeddedDiagramElement, Y_TAG);
            if (yNode != null) {
                String y = getNodeValue(yNode);
                if (y != null && !y.trim().isEmpty()) {
                    embeddedDiagram.setYReference(y);
                    try {
                        embeddedDiagram.setY(new Long(y).intValue());
                    } catch (NumberFormatException nfex) {
                    }
                }
            }
        } else {
            throw new IEException(MessageFormat.format("Error parsing XML: Attribute {0} inside tag {1} is missing or empty", NAME_ATT, EMBEDDED_DIAGRAM_TAG));
        }

    }

    /**
     * Creates one node from a Node element. In non-strict mode, a node whose id the diagram
     * already reports is skipped silently before any other child is read, so the first occurrence
     * wins; in strict mode createXNode is always called. Type references are checked against the
     * node types imported earlier. Coordinates and sizes are stored twice: the raw string as a
     * reference, and the integer when it parses. Ports are imported last, once the node exists to
     * own them.
     */
    private static void importXNode(Element nodeElement, XDiagram diagram) throws XException {
        XNode node;
        String nodeTypeName = null;

        // Id
        Node idNode = getChildNode(nodeElement, ID_TAG);
        if (idNode == null) {
            throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is missing", ID_TAG, NODE_TAG));
        }
        // id may be null when the Id element has no content. That null is used both for the
        // duplicate check and for createXNode.
        String id = getNodeValue(idNode);

        // Example: with strict false, a second Node with Id n1 returns here and its content is
        // ignored. With strict true it reaches createXNode.
        if (diagram.isStrict() == false && diagram.hasXItemWithIdentifier(id)) {
            // node already exists
            return;
        }

        // Create new XNode
        node = diagram.createXNode(id);

        // Drag
        String drag = nodeElement.getAttribute(DRAG_ATT);
        if (drag != null && !drag.trim().isEmpty()) {
            node.setDragReference(drag);
            // new Boolean gives true only for "true" in any letter case. drag="yes" stores the
            // reference "yes" and sets drag to false.
            node.setDrag(new Boolean(drag));
        }

        // Select
        String select = nodeElement.getAttribute(SELECT_ATT);
        if (select != null && !select.trim().isEmpty()) {
            node.setSelectReference(select);
            node.setSelect(new Boolean(select));
        }

        // Name
        Node nameNode = getChildNode(nodeElement, NAME_TAG);
        if (nameNode != null) {
            String name = getNodeValue(nameNode);
            if (name != null && !name.trim().isEmpty()) {
                node.setName(name);
            }
        }

        // Class name
        Node classNameNode = getChildNode(nodeElement, CLASS_NAME_TAG);
        if (classNameNode != null) {
            String className = getNodeValue(classNameNode);
            if (className != null && !className.trim().isEmpty()) {
                node.setClassName(className);
            }
        }

        // Condition
        node.setCondition(importCondition(nodeElement));

        // Find by(s)
        importFindBys(nodeElement, node);

        // Node type reference(s)
        Node[] nodeTypeReferenceNodes = getChildNodes(nodeElement, NODE_TYPE_REFERENCE_TAG);
        // Each direct Node-Type-Reference adds a type reference with its own optional Condition.
        // nodeTypeName persists across iterations, so a reference with a blank name reuses the
        // previous reference's type. A blank name on the first reference is skipped.
        if (nodeTypeReferenceNodes != null) {
            for (Node nodeTypeReferenceNode : nodeTypeReferenceNodes) {
                String nodeTypeReferenceName = ((Element)nodeTypeReferenceNode).getAttribute(NAME_ATT);
                if (nodeTypeReferenceName != null && !nodeTypeReferenceName.trim().isEmpty()) {
                    nodeTypeName = nodeTypeReferenceName.trim();
                }
                if (nodeTypeName != null) {
                    XNodeType nodeType = diagram.getXNodeType(nodeTypeName);
                    if (nodeType == null) {
                        // The reference is checked against the node types imported earlier in
                        // importXDiagram. An unknown name aborts the whole import with an
                        // exception that names it.
                        throw new IEException(MessageFormat.format("Error parsing XML: Node type reference {0} does not exist", nodeTypeName));
                    }
                    XCondition nodeTypeReferenceCondition = importCondition((Element)nodeTypeReferenceNode);
                    node.addTypeReference(nodeTypeName, nodeTypeReferenceCondition);
                }
            }
        }

        // Text
        Node textNode = getChildNode(nodeElement, TEXT_TAG);
        if (textNode != null) {
            String text = getNodeValue(textNode);
            if (text != null && !text.trim().isEmpty()) {
                node.setText(text);
            }
            String textColor = ((Element) textNode).getAttribute(COLOR_ATT);
            if (textColor != null && !textColor.trim().isEmpty()) {
                node.setTextColor(textColor);
            }
        }
        // Image
        Node imageNode = getChildNode(nodeElement, IMAGE_TAG);
        if (imageNode != null) {
            String image = getNodeValue(imageNode);
            if (image != null && !image.trim().isEmpty()) {
                node.setImage(image);
            }
        }
        // Background
        Node backgroundNode = getChildNode(nodeElement, BACKGROUND_TAG);
        if (backgroundNode != null) {
            String backgroundColor = getNodeValue(backgroundNode);
            if (backgroundColor != null && !backgroundColor.trim().isEmpty()) {
                node.setBackgroundColor(backgroundColor);
            }
        }
        // Border color
        Node borderColorNode = getChildNode(nodeElement, BORDER_COLOR_TAG);
        if (borderColorNode != null) {
            String borderColor = getNodeValue(borderColorNode);
            if (borderColor != null && !borderColor.trim().isEmpty()) {
                node.setBorderColor(borderColor);
            }
        }
        // Border width
        Node borderWidthNode = getChildNode(nodeElement, BORDER_WIDTH_TAG);
        if (borderWidthNode != null) {
            String borderWidth = getNodeValue(borderWidthNode);
            if (borderWidth != null && !borderWidth.trim().isEmpty()) {
                // Example: "2" stores the reference "2" and a width of 2. "2px" stores only the
                // reference, because the parse failure is ignored.
                node.setBorderWidthReference(borderWidth);
                try {
                    node.setBorderWidth(new Long(borderWidth).intValue());
                } catch (NumberFormatException nfex) {
                }
            }
        }
        // Center ports
        Node centerPortsNode = getChildNode(nodeElement, CENTER_PORTS_TAG);
        if (centerPortsNode != null) {
            String centerPorts = getNodeValue(centerPortsNode);
            if (centerPorts != null && !centerPorts.trim().isEmpty()) {
                node.setCenterPortsReference(centerPorts);
                // The center-ports flag is true only for "true" in any letter case, and the raw
                // text is kept as the reference.
                node.setCenterPorts(new Boolean(centerPorts));
            }
        }
        // Level
        Node levelNode = getChildNode(nodeElement, SORTING_LEVEL_TAG);
        if (levelNode != null) {
            String level = getNodeValue(levelNode);
            if (level != null && !level.trim().isEmpty()) {
                node.setLevelReference(level);
                try {
                    // Example: level "10" sets 10, and "-1" sets -1. "high" keeps only the
                    // reference string.
                    node.setLevel(new Long(level).intValue());
                } catch (NumberFormatException nfex) {
                }
            }
        }
        // Tooltip
        Node tooltipNode = getChildNode(nodeElement, TOOLTIP_TAG);
        if (tooltipNode != null) {
            String tooltip = getNodeValue(tooltipNode);
            if (tooltip != null && !tooltip.trim().isEmpty()) {
                node.setTooltip(tooltip);
            }
        }
        // X
        Node xNode = getChildNode(nodeElement, X_TAG);
        if (xNode != null) {
            String x = getNodeValue(xNode);
            if (x != null && !x.trim().isEmpty()) {
                // X and Y, and Width and Height below, follow the same two-step rule: keep the
                // string, then set the integer when new Long parses it. "4294967396" parses as a
                // long, and intValue keeps its low 32 bits, giving 100.
                node.setXReference(x);
                try {
                    node.setX(new Long(x).intValue());
                } catch (NumberFormatException nfex) {
                }
            }
        }
        // Y
        Node yNode = getChildNode(nodeElement, Y_TAG);
        if (yNode != null) {
            String y = getNodeValue(yNode);
            if (y != null && !y.trim().isEmpty()) {
                node.setYReference(y);
                try {
                    node.setY(new Long(y).intValue());
                } catch (NumberFormatException nfex) {
                }
            }
        }
        // Width
        Node widthNode = getChildNode(nodeElement, WIDTH_TAG);
        if (widthNode != null) {
            String width = getNodeValue(widthNode);
            if (width != null && !width.trim().isEmpty()) {
                node.setWidthReference(width);

                try {
                    node.setWidth(new Long(width).intValue());
                } catch (NumberFormatException nfex) {
                }
            }
        }
        // Height
        Node heightNode = getChildNode(nodeElement, HEIGHT_TAG);
        if (heightNode != null) {
            String height = getNodeValue(heightNode);
            if (height != null && !height.trim().isEmpty()) {
                node.setHeightReference(height);

                try {
                    node.setHeight(new Long(height).intValue());
                } catch (NumberFormatException nfex) {
                }
            }
        }

        // Layer Attributes
        importLayerAttributes(nodeElement, node);

        // Attributes
        importAttributes(nodeElement, node);

        // Operations
        importOperations(nodeElement, node);

        // Events
        Node onSelectNode = getChildNode(nodeElement, ON_SELECT_TAG);
        if (onSelectNode != null) {
            String onSelectEvent = getNodeValue(onSelectNode);
            if (onSelectEvent != null && !onSelectEvent.trim().isEmpty()) {
                node.setOnSelectEvent(onSelectEvent);
            }
        }
        Node onUnselectNode = getChildNode(nodeElement, ON_UNSELECT_TAG);
        if (onUnselectNode != null) {
            String onUnselectEvent = getNodeValue(onUnselectNode);
            if (onUnselectEvent != null && !onUnselectEvent.trim().isEmpty()) {
                node.setOnUnselectEvent(onUnselectEvent);
            }
        }

        // Ports
        NodeList portsNodeList = nodeElement.getElementsByTagName(PORTS_TAG);
        // Ports is searched among all descendants of the node, so two Ports elements anywhere
        // below it, not only direct children, raise the duplicate error.
        if (portsNodeList != null) {
            if (portsNodeList.getLength() > 1) {
                throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is duplicated", PORTS_TAG, NODE_TAG));
            }
            if (portsNodeList.getLength() > 0) {
                Node ports = portsNodeList.item(0);
                if (ports != null) {
                    // Every Port below the single Ports element is imported and attached to this
                    // node. The port importer also receives the diagram for the id check and for
                    // type lookups.
                    NodeList portNodeList = ((Element) ports).getElementsByTagName(PORT_TAG);
                    if (portNodeList != null) {
                        for (int j = 0; j < portNodeList.getLength(); j++) {
                            Node port = portNodeList.item(j);
                            importXPort((Element) port, node, diagram);
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates a port owned by node. As with nodes, in non-strict mode an already reported id is
     * skipped before the port is created. Port type references must name a Port-Type imported
     * earlier. Hidden keeps the raw string as a reference, alongside the boolean from new Boolean.
     */
    private static void importXPort(Element portElement, XNode node, XDiagram diagram) throws XException {
        XPort port;
        String portTypeName = null;

        // Id
        Node idNode = getChildNode(portElement, ID_TAG);
        if (idNode == null) {
            throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is missing", ID_TAG, PORT_TAG));
        }
        String id = getNodeValue(idNode);

        // Ports use the diagram's own identifier check, so in non-strict mode a port whose id
        // hasXItemWithIdentifier already reports is skipped.
        if (diagram.isStrict() == false && diagram.hasXItemWithIdentifier(id)) {
            // port already exists
            return;
        }

        // Create new port
        port = diagram.createXPort(id, node);

        // Select
        String select = portElement.getAttribute(SELECT_ATT);
        if (select != null && !select.trim().isEmpty()) {
            port.setSelectReference(select);
            port.setSelect(new Boolean(select));
        }

        // Name
        Node nameNode = getChildNode(portElement, NAME_TAG);
        if (nameNode != null) {
            String name = getNodeValue(nameNode);
            if (name != null && !name.trim().isEmpty()) {
                port.setName(name);
            }
        }

        // Class name
        Node classNameNode = getChildNode(portElement, CLASS_NAME_TAG);
        if (classNameNode != null) {
            String className = getNodeValue(classNameNode);
            if (className != null && !className.trim().isEmpty()) {
                port.setClassName(className);
            }
        }

        // Condition
        port.setCondition(importCondition(portElement));

        // Find by(s)
        importFindBys(portElement, port);

        // Port type reference(s)
        Node[] portTypeReferenceNodes = getChildNodes(portElement, PORT_TYPE_REFERENCE_TAG);
        if (portTypeReferenceNodes != null) {
            for (Node portTypeReferenceNode : portTypeReferenceNodes) {
                String portTypeReferenceName = ((Element)portTypeReferenceNode).getAttribute(NAME_ATT);
                // Same carry-over as for node types: portTypeName keeps the last non-blank name,
                // so a reference with a blank name reuses it.
                if (portTypeReferenceName != null && !portTypeReferenceName.trim().isEmpty()) {
                    portTypeName = portTypeReferenceName.trim();
                }
                if (portTypeName != null) {
                    XPortType portType = diagram.getXPortType(portTypeName);
                    if (portType == null) {
                        throw new IEException(MessageFormat.format("Error parsing XML: Port type reference {0} does not exist", portTypeName));
                    }
                    XCondition portTypeReferenceCondition = importCondition((Element)portTypeReferenceNode);
                    port.addTypeReference(portTypeName, portTypeReferenceCondition);
                }
            }
        }

        // Background
        Node backgroundNode = getChildNode(portElement, BACKGROUND_TAG);
        if (backgroundNode != null) {
            String backgroundColor = getNodeValue(backgroundNode);
            if (backgroundColor != null && !backgroundColor.trim().isEmpty()) {
                port.setBackgroundColor(backgroundColor);
            }
        }
        // Border color
        Node borderColorNode = getChildNode(portElement, BORDER_COLOR_TAG);
        if (borderColorNode != null) {
            String borderColor = getNodeValue(borderColorNode);
            if (borderColor != null && !borderColor.trim().isEmpty()) {
                port.setBorderColor(borderColor);
            }
        }
        // Hidden
        Node hiddenNode = getChildNode(portElement, HIDDEN_TAG);
        if (hiddenNode != null) {
            String hidden = getNodeValue(hiddenNode);
            if (hidden != null && !hidden.trim().isEmpty()) {
                // Hidden keeps the raw string as the reference. new Boolean makes only "true" in
                // any letter case hide the port.
                port.setHiddenReference(hidden);
                port.setHidden(new Boolean(hidden));
            }
        }

        // Text
        Node textNode = getChildNode(portElement, TEXT_TAG);
        if (textNode != null) {
            String text = getNodeValue(textNode);
            if (text != null && !text.trim().isEmpty()) {
                port.setText(text);
            }
            String textColor = ((Element) textNode).getAttribute(COLOR_ATT);
            if (textColor != null && !textColor.trim().isEmpty()) {
                port.setTextColor(textColor);
            }
        }
        // Tooltip
        Node tooltipNode = getChildNode(portElement, TOOLTIP_TAG);
        if (tooltipNode != null) {
            String tooltip = getNodeValue(tooltipNode);
            if (tooltip != null && !tooltip.trim().isEmpty()) {
                port.setTooltip(tooltip);
            }
        }
        // Attributes
        importAttributes(portElement, port);
        // Operations
        importOperations(portElement, port);
        // Events
        Node onSelectNode = getChildNode(portElement, ON_SELECT_TAG);
        if (onSelectNode != null) {
            String onSelectEvent = getNodeValue(onSelectNode);
            if (onSelectEvent != null && !onSelectEvent.trim().isEmpty()) {
                port.setOnSelectEvent(onSelectEvent);
            }
        }
        Node onUnselectNode = getChildNode(portElement, ON_UNSELECT_TAG);
        if (onUnselectNode != null) {
            String onUnselectEvent = getNodeValue(onUnselectNode);
            if (onUnselectEvent != null && !onUnselectEvent.trim().isEmpty()) {
                port.setOnUnselectEvent(onUnselectEvent);
            }
        }
    }

    /**
     * Creates a connection from a Connection element. Origin-Id and Destination-Id must both be
     * present. When both name existing ports the connection links those ports; otherwise it is
     * created from the two identifiers. In non-strict mode nothing is created if the id is already
     * used, or if either resolved port already has a connection. The remaining properties are set
     * only when a connection was created.
     */
    private static void importXConnection(Element connectionElement, XDiagram diagram) throws XException {
        XConnection connection = null;
        String connectionTypeName = null;
        boolean itemCanBeCreated;

        // Id
        Node idNode = getChildNode(connectionElement, ID_TAG);
        if (idNode == null) {
            throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is missing", ID_TAG, CONNECTION_TAG));
        }
        String id = getNodeValue(idNode);

        // itemCanBeCreated starts false only in non-strict mode with a repeated id. Example:
        // strict false and id c1 already present give !(true && true) = false, so the method
        // returns.
        itemCanBeCreated = !(diagram.isStrict() == false && diagram.hasXItemWithIdentifier(id));

        if (itemCanBeCreated == false) {
            return;
        }

        // Origin id and Arrow
        Node originIdNode = getChildNode(connectionElement, ORIGIN_ID_TAG);
        if (originIdNode == null) {
            throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is missing", ORIGIN_ID_TAG, CONNECTION_TAG));
        }
        String originId = getNodeValue(originIdNode);
        // getAttribute gives an empty string when arrow is absent, so the arrow flags below are
        // set only when the attribute has text.
        String originArrow = ((Element) originIdNode).getAttribute(ARROW_ATT);

        // Ports must already exist for getXPort to find them, which is why nodes, and with them
        // their ports, are imported before connections.
        XPort originPort = diagram.getXPort(originId);

        // Destination id and Arrow
        Node destinationIdNode = getChildNode(connectionElement, DESTINATION_ID_TAG);
        if (destinationIdNode == null) {
            throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is missing", DESTINATION_ID_TAG, CONNECTION_TAG));
        }
        String destinationId = getNodeValue(destinationIdNode);
        String destinationArrow = ((Element) destinationIdNode).getAttribute(ARROW_ATT);

        XPort destinationPort = diagram.getXPort(destinationId);

        // Example: strict false, origin port p1 already has a connection and destination p2 has
        // none. The test is true, itemCanBeCreated becomes false, connection stays null, and the
        // property block is skipped. In strict mode the connection is created. When either end is
        // not a port, the else branch creates the connection from the raw identifiers, and
        // itemCanBeCreated keeps its true value.
        if (originPort != null && destinationPort != null) {
            itemCanBeCreated = (!diagram.isStrict() && ((originPort.getXConnection() != null || destinationPort.getXConnection() != null))) ? false : true;

            // Create new connection
            connection = (itemCanBeCreated ? diagram.createXConnection(id, originPort, destinationPort) : null);
        } else {
            // Create new connection
            connection = diagram.createXConnection(id, originId, destinationId);
        }

        // connection is non-null whenever this is true, because both branches above create one
        // when itemCanBeCreated is true.
        if (itemCanBeCreated == true) {
            // Select
            String select = connectionElement.getAttribute(SELECT_ATT);
            if (select != null && !select.trim().isEmpty()) {
                connection.setSelectReference(select);
                connection.setSelect(new Boolean(select));
            }

            // Name
            Node nameNode = getChildNode(connectionElement, NAME_TAG);
            if (nameNode != null) {
                String name = getNodeValue(nameNode);
                if (name != null && !name.trim().isEmpty()) {
                    connection.setName(name);
                }
            }

            // Class name
            Node classNameNode = getChildNode(connectionElement, CLASS_NAME_TAG);
            if (classNameNode != null) {
                String className = getNodeValue(classNameNode);
                if (className != null && !className.trim().isEmpty()) {
                    connection.setClassName(className);
                }
            }

            // Condition
            connection.setCondition(importCondition(connectionElement));

            // Find by(s)
            importFindBys(connectionElement, connection);

            // Connection type reference(s)
            Node[] connectionTypeReferenceNodes = getChildNodes(connectionElement, CONNECTION_TYPE_REFERENCE_TAG);
            if (connectionTypeReferenceNodes != null) {
                for (Node connectionTypeReferenceNode : connectionTypeReferenceNodes) {
                    String connectionTypeReferenceName = ((Element)connectionTypeReferenceNode).getAttribute(NAME_ATT);
                    // Same carry-over as for nodes: connectionTypeName keeps the last non-blank
                    // name, and an unknown name throws.
                    if (connectionTypeReferenceName != null && !connectionTypeReferenceName.trim().isEmpty()) {
                        connectionTypeName = connectionTypeReferenceName.trim();
                    }
                    if (connectionTypeName != null) {
                        XConnectionType connectionType = diagram.getXConnectionType(connectionTypeName);
                        if (connectionType == null) {
                            throw new IEException(MessageFormat.format("Error parsing XML: Connection type reference {0} does not exist", connectionTypeName));
                        }
                        XCondition connectionTypeReferenceCondition = importCondition((Element)connectionTypeReferenceNode);
                        connection.addTypeReference(connectionTypeName, connectionTypeReferenceCondition);
                    }
                }
            }

            // Color
            Node colorNode = getChildNode(connectionElement, COLOR_TAG);
            if (colorNode != null) {
                String color = getNodeValue(colorNode);
                if (color != null && !color.trim().isEmpty()) {
                    connection.setColor(color);
                }
            }
            // Width
            Node widthNode = getChildNode(connectionElement, WIDTH_TAG);
            if (widthNode != null) {
                String width = getNodeValue(widthNode);
                if (width != null && !width.trim().isEmpty()) {
                    connection.setWidthReference(width);
                    try {
                        connection.setWidth(new Long(width).intValue());
                    } catch (NumberFormatException nfex) {
                    }
                }
            }
            // Image
            Node imageNode = getChildNode(connectionElement, IMAGE_TAG);
            if (imageNode != null) {
                String image = getNodeValue(imageNode);
                if (image != null && !image.trim().isEmpty()) {
                    connection.setImage(image);
                }
            }

            // Dash
            Node dashNode = getChildNode(connectionElement, DASH_TAG);
            if (dashNode != null) {
                String dash = getNodeValue(dashNode);
                if (dash != null && !dash.trim().isEmpty()) {
                    connection.setDashReference(dash);
                    try {
                        // Dash follows the integer rule: "5" sets a dash of 5, while a pattern
                        // such as "5,3" keeps only the reference string.
                        connection.setDash(new Long(dash).intValue());
                    } catch (NumberFormatException nfex) {
                    }
                }
            }

            // Line-Type
            Node lineTypeNode = getChildNode(connectionElement, LINE_TYPE_TAG);
            if (lineTypeNode != null) {
                String lineType = getNodeValue(lineTypeNode);
                if (lineType != null && !lineType.trim().isEmpty()) {
                    connection.setLineTypeReference(lineType);
                    try {
                        // The line type is matched by upper-casing the text against the constant
                        // names of XConnection.LineType. Any failure, such as an unknown name, is
                        // ignored, and only the reference string is kept.
                        connection.setLineType(XConnection.LineType.valueOf(lineType.toUpperCase()));
                    } catch (Exception ex) {
                    }
                }
            }

            // Text
            Node textNode = getChildNode(connectionElement, TEXT_TAG);
            if (textNode != null) {
                String text = getNodeValue(textNode);
                if (text != null && !text.trim().isEmpty()) {
                    connection.setText(text);
                }
            }
            // Tooltip
            Node tooltipNode = getChildNode(connectionElement, TOOLTIP_TAG);
            if (tooltipNode != null) {
                String tooltip = getNodeValue(tooltipNode);
                if (tooltip != null && !tooltip.trim().isEmpty()) {
                    connection.setTooltip(tooltip);
                }
            }
            // Arrows
            if (originArrow != null && !originArrow.trim().isEmpty()) {
                // The arrow flags come from the arrow attributes read earlier on Origin-Id and
                // Destination-Id. The raw text is stored as the reference, and new Boolean gives
                // the flag.
                connection.setOriginArrowReference(originArrow);
                connection.setOriginArrow(new Boolean(originArrow));
            }
            if (destinationArrow != null && !destinationArrow.trim().isEmpty()) {
                connection.setDestinationArrowReference(destinationArrow);
                connection.setDestinationArrow(new Boolean(destinationArrow));
            }
            // Attributes
            importAttributes(connectionElement, connection);
            // Operations
            importOperations(connectionElement, connection);
            // Events
            Node onSelectNode = getChildNode(connectionElement, ON_SELECT_TAG);
            if (onSelectNode != null) {
                String onSelectEvent = getNodeValue(onSelectNode);
                if (onSelectEvent != null && !onSelectEvent.trim().isEmpty()) {
                    connection.setOnSelectEvent(onSelectEvent);
                }
            }
            Node onUnselectNode = getChildNode(connectionElement, ON_UNSELECT_TAG);
            if (onUnselectNode != null) {
                String onUnselectEvent = getNodeValue(onUnselectNode);
                if (onUnselectEvent != null && !onUnselectEvent.trim().isEmpty()) {
                    connection.setOnUnselectEvent(onUnselectEvent);
                }
            }
        }
    }

    /**
     * Creates a background text. Text is read before creation, because createXBackgroundText takes
     * it. Name, Class-Name, Font, Condition and Find-By follow, and X and Y are kept as reference
     * strings plus the integer when it parses.
     */
    private static void importXBackgroundText(Element backgroundTextElement, XDiagram diagram) throws XException {
        XBackgroundText backgroundText;
        String text = null;

        // Id
        Node idNode = getChildNode(backgroundTextElement, ID_TAG);
        if (idNode == null) {
            throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is missing", ID_TAG, BACKGROUND_TEXT));
        }
        String id = getNodeValue(idNode);

        // In non-strict mode a repeated id returns before Text is read, so the first background
        // text with that id is kept.
        if (diagram.isStrict() == false && diagram.hasXItemWithIdentifier(id)) {
            // background text already exists
            return;
        }

        // Text
        Node textNode = getChildNode(backgroundTextElement, TEXT_TAG);
        if (textNode != null) {
            text = getNodeValue(textNode);
        }

        // Create new XBackgroundText
        backgroundText = diagram.createXBackgroundText(id, text);
        if (textNode != null) {
            // getAttribute gives an empty string when color is absent, so the color is set to ""
            // rather than left unset whenever a Text element exists.
            backgroundText.setColor(((Element) textNode).getAttribute(COLOR_ATT));
        }

        // Name
        Node nameNode = getChildNode(backgroundTextElement, NAME_TAG);
        if (nameNode != null) {
            String name = getNodeValue(nameNode);
            if (name != null && !name.trim().isEmpty()) {
                backgroundText.setName(name);
            }
        }

        // Class name
        Node classNameNode = getChildNode(backgroundTextElement, CLASS_NAME_TAG);
        if (classNameNode != null) {
            String className = getNodeValue(classNameNode);
            if (className != null && !className.trim().isEmpty()) {
                backgroundText.setClassName(className);
            }
        }

        // Font
        Node fontNode = getChildNode(backgroundTextElement, FONT_TAG);
        if (fontNode != null) {
            String font = getNodeValue(fontNode);
            if (font != null && !font.trim().isEmpty()) {
                backgroundText.setFont(font);
            }
        }

        // Condition
        backgroundText.setCondition(importCondition(backgroundTextElement));

        // Find by(s)
        importFindBys(backgroundTextElement, backgroundText);

        // X
        Node xNode = getChildNode(backgroundTextElement, X_TAG);
        if (xNode != null) {
            String x = getNodeValue(xNode);
            if (x != null && !x.trim().isEmpty()) {
                backgroundText.setXReference(x);
                try {
                    backgroundText.setX(new Long(x).intValue());
                } catch (NumberFormatException nfex) {
                }
            }
        }
        // Y
        Node yNode = getChildNode(backgroundTextElement, Y_TAG);
        if (yNode != null) {
            String y = getNodeValue(yNode);
            if (y != null && !y.trim().isEmpty()) {
                backgroundText.setYReference(y);
                try {
                    backgroundText.setY(new Long(y).intValue());
                } catch (NumberFormatException nfex) {
                }
            }
        }
    }

    /**
     * Creates a background image. Image is read before creation and passed to
     * createXBackgroundImage, null when absent. The remaining children follow the same rules as
     * for background texts, except that there is no font or color.
     */
    private static void importXBackgroundImage(Element backgroundImageElement, XDiagram diagram) throws XException {
        XBackgroundImage backgroundImage;
        String image = null;

        // Id
        Node idNode = getChildNode(backgroundImageElement, ID_TAG);
        if (idNode == null) {
            throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is missing", ID_TAG, BACKGROUND_IMAGE));
        }
        String id = getNodeValue(idNode);

        // As with the other items, a repeated id in non-strict mode returns before anything is
        // created.
        if (diagram.isStrict() == false && diagram.hasXItemWithIdentifier(id)) {
            // background image already exists
            return;
        }

        // Image
        Node imageNode = getChildNode(backgroundImageElement, IMAGE_TAG);
        if (imageNode != null) {
            image = getNodeValue(imageNode);
        }

        // Create new XBackgroundImage
        backgroundImage = diagram.createXBackgroundImage(id, image);

        // Name
        Node nameNode = getChildNode(backgroundImageElement, NAME_TAG);
        if (nameNode != null) {
            String name = getNodeValue(nameNode);
            if (name != null && !name.trim().isEmpty()) {
                backgroundImage.setName(name);
            }
        }

        // Class name
        Node classNameNode = getChildNode(backgroundImageElement, CLASS_NAME_TAG);
        if (classNameNode != null) {
            String className = getNodeValue(classNameNode);
            if (className != null && !className.trim().isEmpty()) {
                backgroundImage.setClassName(className);
            }
        }

        // Condition
        backgroundImage.setCondition(importCondition(backgroundImageElement));

        // Find by(s)
        importFindBys(backgroundImageElement, backgroundImage);

        // X
        Node xNode = getChildNode(backgroundImageElement, X_TAG);
        if (xNode != null) {
            String x = getNodeValue(xNode);
            if (x != null && !x.trim().isEmpty()) {
                backgroundImage.setXReference(x);
                try {
                    backgroundImage.setX(new Long(x).intValue());
                } catch (NumberFormatException nfex) {
                }
            }
        }
        // Y
        Node yNode = getChildNode(backgroundImageElement, Y_TAG);
        if (yNode != null) {
            String y = getNodeValue(yNode);
            if (y != null && !y.trim().isEmpty()) {
                backgroundImage.setYReference(y);
                try {
                    backgroundImage.setY(new Long(y).intValue());
                } catch (NumberFormatException nfex) {
                }
            }
        }
    }

    /**
     * Creates a group from its Id and optional Text with its color attribute. Type references must
     * name an imported Group-Type. Collapsed keeps the raw string plus a boolean. Node-References
     * may appear at most once anywhere below the group. Each id is recorded, and linked to an
     * XNode only when a node with that id already exists, which is why importXDiagram imports
     * nodes before groups.
     */
    private static void importXGroup(Element groupElement, XDiagram diagram) throws XException {
        XGroup group;
        String groupTypeName = null;

        // Id
        Node idNode = getChildNode(groupElement, ID_TAG);
        if (idNode == null) {
            throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is missing", ID_TAG, GROUP_TAG));
        }
        String id = getNodeValue(idNode);

        // Text tag (optional)
        Node textNode = getChildNode(groupElement, TEXT_TAG);
        // Get text
        String text = getNodeValue(textNode);
        // getNodeValue(null) returns null, so a group without Text is created with null text and
        // no color.
        String textColor = textNode == null ? null : ((Element) textNode).getAttribute(COLOR_ATT);

        if (diagram.isStrict() == false && diagram.hasXItemWithIdentifier(id)) {
            // group already exists
            return;
        }

        // Create new XGroup 
        group = diagram.createXGroup(id, text);

        // Group type reference(s)
        Node[] groupTypeReferenceNodes = getChildNodes(groupElement, GROUP_TYPE_REFERENCE_TAG);
        if (groupTypeReferenceNodes != null) {
            for (Node groupTypeReferenceNode : groupTypeReferenceNodes) {
                // Same carry-over as for the other items: groupTypeName keeps the last non-blank
                // name, and an unknown name throws.
                String groupTypeReferenceName = ((Element)groupTypeReferenceNode).getAttribute(NAME_ATT);
                if (groupTypeReferenceName != null && !groupTypeReferenceName.trim().isEmpty()) {
                    groupTypeName = groupTypeReferenceName.trim();
                }
                if (groupTypeName != null) {
                    XGroupType groupType = diagram.getXGroupType(groupTypeName);
                    if (groupType == null) {
                        throw new IEException(MessageFormat.format("Error parsing XML: Group type reference {0} does not exist", groupTypeName));
                    }
                    XCondition groupTypeReferenceCondition = importCondition((Element)groupTypeReferenceNode);
                    group.addTypeReference(groupTypeName, groupTypeReferenceCondition);
                }
            }

        }

        // Text color
        if (textColor != null && !textColor.trim().isEmpty()) {
            // The text color is applied after creation, because createXGroup takes only the id and
            // the text.
            group.setTextColor(textColor);
        }

        // Name
        Node nameNode = getChildNode(groupElement, NAME_TAG);
        if (nameNode != null) {
            String name = getNodeValue(nameNode);
            if (name != null && !name.trim().isEmpty()) {
                group.setName(name);
            }
        }

        // Class name
        Node classNameNode = getChildNode(groupElement, CLASS_NAME_TAG);
        if (classNameNode != null) {
            String className = getNodeValue(classNameNode);
            if (className != null && !className.trim().isEmpty()) {
                group.setClassName(className);
            }
        }

        // Condition
        group.setCondition(importCondition(groupElement));

        // Find by(s)
        importFindBys(groupElement, group);

        // Front image
        Node frontImageNode = getChildNode(groupElement, FRONT_IMAGE_TAG);
        if (frontImageNode != null) {
            String frontImage = getNodeValue(frontImageNode);
            if (frontImage != null && !frontImage.trim().isEmpty()) {
                group.setFrontImage(frontImage);
            }
        }
        // Image
        Node imageNode = getChildNode(groupElement, IMAGE_TAG);
        if (imageNode != null) {
            String image = getNodeValue(imageNode);
            if (image != null && !image.trim().isEmpty()) {
                group.setImage(image);
            }
        }
        // Background
        Node backgroundNode = getChildNode(groupElement, BACKGROUND_TAG);
        if (backgroundNode != null) {
            String background = getNodeValue(backgroundNode);
            if (background != null && !background.trim().isEmpty()) {
                group.setBackgroundColor(background);
            }
        }
        // Collapsed Background
        Node collapsedBackgroundNode = getChildNode(groupElement, COLLAPSED_BACKGROUND_TAG);
        if (collapsedBackgroundNode != null) {
            String collapsedBackground = getNodeValue(collapsedBackgroundNode);
            if (collapsedBackground != null && !collapsedBackground.trim().isEmpty()) {
                group.setCollapsedColor(collapsedBackground);
            }
        }

        // Collapsed
        Node collapsedNode = getChildNode(groupElement, COLLAPSED_TAG);
        if (collapsedNode != null) {
            String collapsed = getNodeValue(collapsedNode);
            if (collapsed != null && !collapsed.trim().isEmpty()) {
                group.setCollapsedReference(collapsed);
                // Collapsed keeps the raw string as the reference, and a boolean that is true only
                // for "true" in any letter case.
                group.setCollapsed(new Boolean(collapsed));
            }
        }

        // On collapse
        Node onCollapseNode = getChildNode(groupElement, ON_COLLAPSE_TAG);
        if (onCollapseNode != null) {
            String onCollapseEvent = getNodeValue(onCollapseNode);
            if (onCollapseEvent != null && !onCollapseEvent.trim().isEmpty()) {
                group.setOnCollapseEvent(onCollapseEvent);
            }
        }
        // On expand
        Node onExpandNode = getChildNode(groupElement, ON_EXPAND_TAG);
        if (onExpandNode != null) {
            String onExpandEvent = getNodeValue(onExpandNode);
            if (onExpandEvent != null && !onExpandEvent.trim().isEmpty()) {
                group.setOnExpandEvent(onExpandEvent);
            }
        }
        // Nodes
        NodeList nodesNodeList = groupElement.getElementsByTagName(NODE_REFERENCES_TAG);
        if (nodesNodeList != null) {
            // The search covers all descendants of the group, so two Node-References elements
            // anywhere below it raise the duplicate error.
            if (nodesNodeList.getLength() > 1) {
                throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is duplicated", NODE_REFERENCES_TAG, GROUP_TAG));
            }
            if (nodesNodeList.getLength() > 0) {
                Node nodes = nodesNodeList.item(0);
                if (nodes != null) {
                    // All Node-Reference elements below Node-References are taken, in document
                    // order.
                    NodeList nodeNodeList = ((Element) nodes).getElementsByTagName(NODE_REFERENCE_TAG);
                    if (nodeNodeList != null) {
                        for (int j = 0; j < nodeNodeList.getLength(); j++) {
                            Node node = nodeNodeList.item(j);
                            String nodeIdentifier = getNodeValue(node);
                            // The id is recorded even when no node matches, so export writes it
                            // back unchanged.
                            group.addXNodeReference(nodeIdentifier);
                            XNode xnode = diagram.getXNode(nodeIdentifier);
                            if (xnode != null) {
                                group.addXNode(xnode);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the single direct child element of element named tagName, or null when there is
     * none. getElementsByTagName walks all descendants, so the parent check keeps only direct
     * children, and nested elements with the same name, such as a Node's Name inside a Diagram,
     * are ignored. A second direct child with that name throws the duplicate error. The cost grows
     * with the size of the subtree, not with the number of children.
     */
    private static Node getChildNode(Element element, String tagName) throws IEException {
        Node childNode = null;
        NodeList nodeList = element.getElementsByTagName(tagName);
        if (nodeList != null) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node.getParentNode() == element) {
                    if (childNode == null) {
                        childNode = node;
                    } else {
                        throw new IEException(MessageFormat.format("Error parsing XML: Tag {0} inside tag {1} is duplicated", tagName, element.getTagName()));
                    }
                }
            }
        }
        return childNode;
    }

    /**
     * Collects all direct children named tagName, in document order. Returns null, not an empty
     * array, when there are none, so callers test for null before looping.
     */
    private static Node[] getChildNodes(Element element, String tagName) throws IEException {
        List<Node> childNodeList = new ArrayList<Node>();
        NodeList nodeList = element.getElementsByTagName(tagName);
        if (nodeList != null) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node.getParentNode() == element) {
                    childNodeList.add(node);
                }
            }
        }
        return (childNodeList.isEmpty() ? null : childNodeList.toArray(new Node[0]));
    }

    /**
     * Concatenates the node values of node's direct children and normalises the result with trim.
     * For an element holding text or CDATA pieces this gives their joined text. An element with no
     * children yields null, and a null node also gives null. Example: an Id element containing "
     * a1 " gives "a1".
     */
    private static String getNodeValue(Node node) {
        String value = null;
        if (node != null) {
            NodeList nodeValueNodeList = node.getChildNodes();
            if (nodeValueNodeList != null) {
                for (int j = 0; j < nodeValueNodeList.getLength(); j++) {
                    Node nodeValueNode = nodeValueNodeList.item(j);
                    if (nodeValueNode != null) {
                        // The first piece replaces the initial null and later pieces are appended,
                        // so text split across CDATA sections is joined into one string before
                        // trimming.
                        value = (value == null ? nodeValueNode.getNodeValue() : value + nodeValueNode.getNodeValue());
                    }
                }
            }
        }

        return trim(value);
    }

    /**
     * Turns each CRLF, CR or LF into a space, strips leading and trailing whitespace, then
     * collapses runs of spaces. Example: "a\r\n  b" becomes "a   b" after the first step. One pass
     * of replacing two spaces with one gives "a  b", and a second pass gives "a b". Tabs inside
     * the text are kept, and null stays null.
     */
    private static String trim(String s) {
        String result = s;
        if (result != null) {
            // turn line breaks into spaces and collapse consecutive spaces
            result = result.replaceAll("\\r\\n|\\r|\\n", " ");
            result = result.trim();
            // replaceAll works on non-overlapping pairs, so each pass roughly halves a run of
            // spaces. The loop repeats until no double space remains.
            while (result.indexOf("  ") >= 0) {
                result = result.replaceAll("  ", " ");
            }
        }
        return result;
    }
}
