package com.hp.ov.activator.xmaps.gui;
import com.hp.ov.activator.xmaps.XException;
import com.hp.ov.activator.xmaps.gui.model.TagInfo;
import com.hp.ov.activator.xmaps.model.XAttribute;
import com.hp.ov.activator.xmaps.model.XBackgroundImage;
import com.hp.ov.activator.xmaps.model.XBackgroundText;
import com.hp.ov.activator.xmaps.model.XConnection;
import com.hp.ov.activator.xmaps.model.XConnectionType;
import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XDockOperation;
import com.hp.ov.activator.xmaps.model.XEmbeddedDiagram;
import com.hp.ov.activator.xmaps.model.XFindBy;
import com.hp.ov.activator.xmaps.model.XGroup;
import com.hp.ov.activator.xmaps.model.XGroupType;
import com.hp.ov.activator.xmaps.model.XLayer;
import com.hp.ov.activator.xmaps.model.XNode;
import com.hp.ov.activator.xmaps.model.XNodeType;
import com.hp.ov.activator.xmaps.model.XOperation;
import com.hp.ov.activator.xmaps.model.XOperationType;
import com.hp.ov.activator.xmaps.model.XPortType;
import com.hp.ov.activator.xmaps.utils.IEException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;
import javax.swing.JPanel;

public class DesignGUI extends JPanel
{
	
	/**** MAPPINGS FROM XDiagram model to TagInfo UI MODEL ****/
	
	public TagInfo mapToUIModel_XDiagram(XDiagram xDiagram) throws XException
	{
		// The root is labelled "Diagram", the same label verifyUIModel passes when checking the
		// root's attributes.
		TagInfo tInfo = TagInfo.createEmptyItem("Diagram", null); //$NON-NLS-1$
		tInfo.setUserObject(xDiagram);
		
		if(xDiagram.getDiagramName()!=null
				&&  !"".equals(xDiagram.getDiagramName())) //$NON-NLS-1$
		{
			tInfo.addPropertyItem("Diagram-Name", xDiagram.getDiagramName()); //$NON-NLS-1$
		}
		if(xDiagram.getSolution()!=null && !"".equals(xDiagram.getSolution())) //$NON-NLS-1$
		{
			tInfo.addPropertyItem("Solution", xDiagram.getSolution()); //$NON-NLS-1$
		}
		if(xDiagram.getDescription()!=null && !"".equals(xDiagram.getDescription())) //$NON-NLS-1$
		{
			tInfo.addPropertyItem("Description", xDiagram //$NON-NLS-1$
					.getDescription());
		}
		
		//next we add the XLayer based XDiagram special attribute(s)
		if(xDiagram.isLayer())
		{
			// This cast relies on isLayer() being true only for XLayer instances. Any other
			// subclass reporting true would throw ClassCastException here.
			XLayer layer = (XLayer) xDiagram;
			XLayer.XDiagramReference[] allDiagramRefs = layer.getAllDiagramReferences();
			// A layer with an empty or null reference list gets no "Layers" node at all, rather
			// than an empty one.
			if(allDiagramRefs!=null && allDiagramRefs.length>0) //only if >0 layers exist
			{
				TagInfo layersParent = TagInfo.createEmptyItem("Layers", null); //$NON-NLS-1$
				tInfo.addNodeItem(layersParent);
				for(XLayer.XDiagramReference xDiagRef: allDiagramRefs)
				{
					TagInfo ref = TagInfo.createEmptyItem("Diagram-Reference", null); //$NON-NLS-1$
					ref.setUserObject(xDiagRef);
					
					//first add any mapping(s)
					if(xDiagRef.hasParameterMappings())
					{
						Map mappings = xDiagRef.getParameterMappings();
						// Mapping items appear in the map's own key iteration order. Each key
						// yields one "Attribute-Mapping" child holding the From/To pair.
						for(Iterator iter = mappings.keySet().iterator(); iter.hasNext();)
						{
							Object key = iter.next();
							TagInfo attrMap = TagInfo.createEmptyItem("Attribute-Mapping", null); //$NON-NLS-1$
							attrMap.addPropertyItem("From", key); //$NON-NLS-1$
							attrMap.addPropertyItem("To", mappings.get(key)); //$NON-NLS-1$
							ref.addNodeItem(attrMap);
						}
					}
					
					//next add any of the remaining attribute(s)
					ref.addAttributeItem("name", xDiagRef.getName()); //$NON-NLS-1$
					if(xDiagRef.getSolution()!=null
							&& !"".equals(xDiagRef.getSolution())) //$NON-NLS-1$
					{
						ref.addAttributeItem("solution", xDiagRef.getSolution()); //$NON-NLS-1$
					}
					layersParent.addNodeItem(ref);
				}
			}
		}
		else
		{
			if(xDiagram.getName()!=null && !"".equals(xDiagram.getName())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("Name", xDiagram.getName()); //$NON-NLS-1$
			}
			// Id is added whenever it is non-null, with no empty-string test as the text fields
			// have.
			if(xDiagram.getId()!=null)
			{
				tInfo.addPropertyItem("Id", xDiagram.getId()); //$NON-NLS-1$
			} 
			if(xDiagram.getDatasourceName()!=null
					&& !"".equals(xDiagram.getDatasourceName())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("Datasource", xDiagram //$NON-NLS-1$
						.getDatasourceName());
			}
			if(xDiagram.getClassName()!=null && !"".equals(xDiagram.getClassName())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("Class-Name", xDiagram //$NON-NLS-1$
						.getClassName());
			}
			
			if(xDiagram.getFindBys()!=null)
			{
				XFindBy[] findBys = xDiagram.getFindBys();
				for (XFindBy findBy : findBys)
				{
					tInfo.addNodeItem(mapToUIModel_XFindBy(findBy));
				}
			}
			
			if(xDiagram.getTitle()!=null && !"".equals(xDiagram.getTitle())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("Title", xDiagram //$NON-NLS-1$
						.getTitle());
			}
			if(xDiagram.getBackgroundColor()!=null
					&& !"".equals(xDiagram.getBackgroundColor())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("Background", xDiagram //$NON-NLS-1$
						.getBackgroundColor());
			}
			if(xDiagram.getBorderColor()!=null && !"".equals(xDiagram.getBorderColor())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("Border-Color", xDiagram //$NON-NLS-1$
						.getBorderColor());
			}
			if(!"".equals(xDiagram.getBorderWidth())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("Border-Width", xDiagram.getBorderWidth()); //$NON-NLS-1$
			}
			if(xDiagram.getBorderStyle()!=null && !"".equals(xDiagram.getBorderStyle())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("Border-Style", xDiagram.getBorderStyle()); //$NON-NLS-1$
			}
			
			if(xDiagram.getBoxBackgroundColor()!=null
					&& !"".equals(xDiagram.getBoxBackgroundColor())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("Box-Background-Color", xDiagram //$NON-NLS-1$
						.getBoxBackgroundColor());
			}
			if(xDiagram.getBoxBackgroundColorTitle()!=null
					&& !"".equals(xDiagram.getBoxBackgroundColorTitle())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("Box-Background-Color-Title", //$NON-NLS-1$
						xDiagram.getBoxBackgroundColorTitle());
					}
			if(xDiagram.getBoxBackgroundColorOdd()!=null
					&& !"".equals(xDiagram.getBoxBackgroundColorOdd())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("Box-Background-Color-Odd", xDiagram //$NON-NLS-1$
						.getBoxBackgroundColorOdd());
					}
			if(xDiagram.getBoxBackgroundColorEven()!=null
					&& !"".equals(xDiagram.getBoxBackgroundColorEven())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("Box-Background-Color-Even", xDiagram //$NON-NLS-1$
						.getBoxBackgroundColorEven());
					}
			if(xDiagram.getBoxBorderColor()!=null
					&& !"".equals(xDiagram.getBoxBorderColor())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("Box-Border-Color", xDiagram //$NON-NLS-1$
						.getBoxBorderColor());
			}
			
			// Each script becomes its own repeated "Script" property, in array order.
			String[] scts = xDiagram.getScripts();
			if(scts!=null)
			{
				for (String scriptEntry : scts)
				{
					tInfo.addPropertyItem("Script", scriptEntry); //$NON-NLS-1$
				}
			}
			
			XOperationType[] opTypes = xDiagram.getOperationTypes();
			if(opTypes!=null)
			{
				for (XOperationType opType : opTypes)
				{
					TagInfo type = TagInfo.createEmptyItem("Operation-Type-Name", null); //$NON-NLS-1$
					// The operation type name is stored as the item's text, not as a property.
					// verifyUIModel reads it back with getText().
					type.setText(opType.getName());
					
					if(opType.getDescription()!=null
							&& !"".equals(opType.getDescription())) //$NON-NLS-1$
					{
						type.addPropertyItem("Description", opType //$NON-NLS-1$
								.getDescription());
					}
					
					tInfo.addNodeItem(type);
				}
			}
			
			XAttribute[] attrs = xDiagram.getAttributes();
			if(attrs!=null)
			{
				// The attributes container is created only when at least one attribute exists, so
				// an empty array produces no node.
				if(attrs.length!=0)
					tInfo.addNodeItem(mapToUIModel_XAttrs(attrs));
			}
			XOperation[] ops = xDiagram.getOperations();
			if(ops!=null)
			{
				// As with attributes, no "Operations" node is added for an empty array.
				// verifyUIModel treats a missing "Operations" node as nothing to check.
				if(ops.length>0) //only if operations exist
				{
					tInfo.addNodeItem(mapToUIModel_XOperations(ops));
				}
			}
			XDockOperation[] dockOps = xDiagram.getDockOperations();
			if(dockOps!=null)
			{
				if(dockOps.length>0)
				{
					tInfo.addNodeItem(mapToUIModel_XDockOperations(dockOps));
				}
			}
			
			if(xDiagram.getOnSelectEvent()!=null
					&& !"".equals(xDiagram.getOnSelectEvent())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("On-Select", xDiagram //$NON-NLS-1$
						.getOnSelectEvent());
			}
			if(xDiagram.getOnUnselectEvent()!=null
					&& !"".equals(xDiagram.getOnUnselectEvent())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("On-Unselect", xDiagram //$NON-NLS-1$
						.getOnUnselectEvent());
			}
			if(xDiagram.getOnCollapseEvent()!=null && !"".equals(xDiagram.getOnCollapseEvent())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("On-Collapse", xDiagram //$NON-NLS-1$
						.getOnCollapseEvent());
			}
			if(xDiagram.getOnExpandEvent()!=null && !"".equals(xDiagram.getOnExpandEvent())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("On-Expand", xDiagram //$NON-NLS-1$
						.getOnExpandEvent());
			}
			
			if(xDiagram.getOnSelectMultipleStartEvent()!=null
					&& !"".equals(xDiagram.getOnSelectMultipleStartEvent())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("On-Select-Multiple-Start", xDiagram //$NON-NLS-1$
						.getOnSelectMultipleStartEvent());
			}
			if(xDiagram.getOnSelectMultipleEndEvent()!=null
					&& !"".equals(xDiagram.getOnSelectMultipleEndEvent())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("On-Select-Multiple-End", xDiagram //$NON-NLS-1$
						.getOnSelectMultipleEndEvent());
			}
			
			if(xDiagram.getOnDragStartEvent()!=null
					&& !"".equals(xDiagram.getOnDragStartEvent())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("On-Drag-Start", xDiagram //$NON-NLS-1$
						.getOnDragStartEvent());
			}
			if(xDiagram.getOnDragEndEvent()!=null
					&& !"".equals(xDiagram.getOnDragEndEvent())) //$NON-NLS-1$
			{
				tInfo.addPropertyItem("On-Drag-End", xDiagram //$NON-NLS-1$
						.getOnDragEndEvent());
			}
			
			//////////////////////////////
			//add any node type definition(s)
			if(xDiagram.getAllXNodeTypes().length>0)
			{
				// Type definitions are added before nodes, connections, background items and
				// groups. The children of the tree keep this order.
				XNodeType[] nodeTypes = xDiagram.getAllXNodeTypes();
				for (XNodeType nodeType : nodeTypes)
				{
					tInfo.addNodeItem(mapToUIModel_XNodeType(nodeType));
				}
			}
			//add any port type definition(s)
			if(xDiagram.getAllXPortTypes().length>0)
			{
				XPortType[] portTypes = xDiagram.getAllXPortTypes();
				for (XPortType portType : portTypes)
				{
					tInfo.addNodeItem(mapToUIModel_XPortType(portType));
				}
			}
			//add any connection type definition(s)
			if(xDiagram.getAllXConnectionTypes().length>0)
			{
				XConnectionType[] connTypes = xDiagram.getAllXConnectionTypes();
				for (XConnectionType connType : connTypes)
				{
					tInfo.addNodeItem(mapToUIModel_XConnectionType(connType));
				}
			}
			//add any group type definition(s)
			if(xDiagram.getAllXGroupTypes().length>0)
			{
				XGroupType[] groupTypes = xDiagram.getAllXGroupTypes();
				for (XGroupType groupType : groupTypes)
				{
					tInfo.addNodeItem(mapToUIModel_XGroupType(groupType));
				}
			}
			//add any embedded diagram definition(s)
			if(xDiagram.hasEmbeddedDiagrams())
			{
				XEmbeddedDiagram[] embDiagrams = xDiagram.getEmbeddedDiagrams();
				for (XEmbeddedDiagram embDiagram : embDiagrams)
				{
					tInfo.addNodeItem(mapToUIModel_XEmbeddedDiagram(embDiagram));
				}
			}
			//add any node(s)
			XNode[] nodes = xDiagram.getAllXNodes();
			if(nodes!=null)
			{
				for (XNode xNode : nodes)
				{
					tInfo.addNodeItem(mapToUIModel_XNode(xNode));
				}
			}
			//add any connection(s)
			if(xDiagram.getAllXConnections().length>0)
			{
				XConnection[] conns = xDiagram.getAllXConnections();
				for (XConnection xConn : conns)
				{
					tInfo.addNodeItem(mapToUIModel_XConnection(xConn));
				}
			}
			//add any background texts
			if(xDiagram.getAllXBackgroundTexts().length>0)
			{
				XBackgroundText[] bkgTexts = xDiagram.getAllXBackgroundTexts();
				for (XBackgroundText bkgText : bkgTexts)
				{
					tInfo.addNodeItem(mapToUIModel_XBackgroundText(bkgText));
				}
			}
			//add any background images
			if(xDiagram.getAllXBackgroundImages().length>0)
			{
				XBackgroundImage[] bkgImgs = xDiagram.getAllXBackgroundImages();
				for (XBackgroundImage bkgImg : bkgImgs)
				{
					tInfo.addNodeItem(mapToUIModel_XBackgroundImage(bkgImg));
				}
			}
			//add any group(s)
			if(xDiagram.getAllXGroups().length>0)
			{
				XGroup[] grps = xDiagram.getAllXGroups();
				for (XGroup grp : grps)
				{
					tInfo.addNodeItem(mapToUIModel_XGroup(grp));
				}
			}
			
			//next, we add the initial case packet declaration(s)
			if(xDiagram.getVariableNames().length>0)
			{
				TagInfo casePacket = TagInfo.createEmptyItem("Initial-Case-Packet", null); //$NON-NLS-1$
				tInfo.addNodeItem(casePacket);
				
				String[] varNames = xDiagram.getVariableNames();
				for (String varName : varNames)
				{
					TagInfo var = TagInfo.createEmptyItem("Variable-Value", null); //$NON-NLS-1$
					// The variable name is stored as the item's text, and its value as a "Value"
					// property. The value is added even when getVariable returns null.
					var.setText(varName);
					var.addPropertyItem("Value", xDiagram.getVariable(varName)); //$NON-NLS-1$
					casePacket.addNodeItem(var);
				}
			}
			//lastly, we add this diagram's attribute(s)
			tInfo.addAttributeItem("dock", xDiagram.isHiddenDock()?false:true); //$NON-NLS-1$
			tInfo.addAttributeItem("drag", xDiagram.isDrag()); //$NON-NLS-1$
			tInfo.addAttributeItem("select", xDiagram.isSelect()); //$NON-NLS-1$
			tInfo.addAttributeItem("strict", xDiagram.isStrict()); //$NON-NLS-1$
		}
		
		return tInfo;
	}

	/** This method will 'verify' the (TagInfo) UI model, to ensure that
	 * the required fields are there, as valid: e.g. 'Name' attribute of
	 * XNodeType. This method is to act as a validator for the information
	 * entered via the UI.
	 * @param tRootNode
	 * @return boolean - true if all required value(s) are present
	 * @throws XException if a required value is missing or empty
	 */
	public boolean verifyUIModel(TagInfo tRootNode) throws XException
	{
		//first we deal with any Diagram-Reference leaf(s), inside Layers
		TagInfo xLayers = (TagInfo)tRootNode.returnNodeItem("Layers",false); //$NON-NLS-1$
		// The "Layers" node decides the branch. A layer diagram with no references never gets a
		// "Layers" node (see the mapping), so it falls through to the non-layer checks below
		// instead.
		if(xLayers!=null)
		{
			// A true flag fetches every matching child as an array; false fetches a single child,
			// as the casts throughout this method assume. A null result means there are no such
			// children, and the check is skipped.
			TagInfo[] layers = (TagInfo[]) (TagInfo[]) xLayers.returnNodeItem("Diagram-Reference", true); //$NON-NLS-1$
			if(layers!=null)
			{
				for (TagInfo layer : layers)
				{
					String attrValue = (String) layer.returnAttributeValue("name", String.class); //$NON-NLS-1$
					if(attrValue==null || attrValue.trim().isEmpty())
						throw new IEException(MessageFormat.format("Required field missing: Attribute {0} inside tag {1} is empty.", //$NON-NLS-1$
								"name", "Diagram-Reference")); //$NON-NLS-1$ //$NON-NLS-2$
					
					//now that we have a valid layer tag with a name, we can check
					//to see if there are any attribute mappings defined
					TagInfo[] mappings = (TagInfo[]) (TagInfo[]) layer.returnNodeItem("Attribute-Mapping", true); //$NON-NLS-1$
					if(mappings!=null)
					{
						for (TagInfo mapping : mappings)
						{
							String from = (String) mapping.returnPropertyValue("From", String.class, false); //$NON-NLS-1$
							String to = (String) mapping.returnPropertyValue("To", String.class, false); //$NON-NLS-1$
							
							if(from==null || from.trim().isEmpty())
								throw new IEException(MessageFormat.format("Required field missing: Tag {0} inside tag {1} is empty.", //$NON-NLS-1$
										"From", "Attribute-Mapping")); //$NON-NLS-1$ //$NON-NLS-2$
							// "To" is only checked for null, so an empty or blank target is
							// accepted. "From" above must contain non-blank text.
							if(to==null)
								throw new IEException(MessageFormat.format("Required field missing: Tag {0} inside tag {1} is empty.", //$NON-NLS-1$
										"To", "Attribute-Mapping")); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				}
			}
		}
		else //only check the rest (non-XLayer stuff), if this isn't an XLayer
		{
			// Only the names of operation types are required here. Their descriptions are
			// optional.
			TagInfo[] opTypes = (TagInfo[]) (TagInfo[]) tRootNode.returnNodeItem("Operation-Type-Name", true); //$NON-NLS-1$
			if(opTypes!=null)
			{
				for (TagInfo opType : opTypes)
				{
					String opTypeValue = (String) opType.getText();
					if(opTypeValue==null || opTypeValue.trim().isEmpty())
						throw new IEException(MessageFormat.format("Required field missing: Tag {0} inside tag {1} is empty.", //$NON-NLS-1$
								"Name", "Operation-Type-Name")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			//next we 'check' this element's attributes
			verifyAttrForTagInfo(tRootNode, "Diagram"); //$NON-NLS-1$
			//next, check any operations, if some exist
			TagInfo operations = (TagInfo)tRootNode.returnNodeItem("Operations", false); //$NON-NLS-1$
			if(operations!=null)
			{
				//next, verify every child/leaf Operation element
				TagInfo[] ops = (TagInfo[]) (TagInfo[]) operations.returnNodeItem("Operation", true); //$NON-NLS-1$
				if(ops!=null)
				{
					for (TagInfo op : ops)
					{
						verifyOperation(op);
					}
				}
			}
			//next, check any dock operations, if some exist
			TagInfo dockOperations = (TagInfo)tRootNode.returnNodeItem("Dock-Operations", false); //$NON-NLS-1$
			if(dockOperations!=null)
			{
				//next, verify every child/leaf DockOperation element
				TagInfo[] dockOps = (TagInfo[]) (TagInfo[]) dockOperations.returnNodeItem("Dock-Operation", true); //$NON-NLS-1$
				if(dockOps!=null)
				{
					for (TagInfo dockOp : dockOps)
					{
						//here we check that the 'Image' and 'Action' tags are defined
						String imgAttrValue = (String) dockOp.returnPropertyValue("Image", String.class, false); //$NON-NLS-1$
						if(imgAttrValue==null || imgAttrValue.trim().isEmpty())
							throw new IEException(MessageFormat.format("Required field missing: Tag {0} inside tag {1} is empty.", //$NON-NLS-1$
									"Image", "Dock-Operation")); //$NON-NLS-1$ //$NON-NLS-2$
						String actAttrValue = (String) dockOp.returnPropertyValue("Action", String.class, false); //$NON-NLS-1$
						if(actAttrValue==null || actAttrValue.trim().isEmpty())
							throw new IEException(MessageFormat.format("Required field missing: Tag {0} inside tag {1} is empty.", //$NON-NLS-1$
									"Action", "Dock-Operation")); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
			//next we do the same for node types' attributes 
			TagInfo[] nodeTypes = (TagInfo[]) (TagInfo[]) tRootNode.returnNodeItem("Node-Type", true); //$NON-NLS-1$
			if(nodeTypes!=null)
			{
				for (TagInfo ntype : nodeTypes)
				{
					// Each type definition must carry a non-blank name attribute. Whitespace-only
					// names are rejected through trim().
					String attrValue = (String) ntype.returnAttributeValue("name", String.class); //$NON-NLS-1$
					if(attrValue==null || attrValue.trim().isEmpty())
						throw new IEException(MessageFormat.format("Required field missing: Attribute {0} inside tag {1} is missing", //$NON-NLS-1$
								"name", "Node-Type")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			//next we do the same for port types' attributes 
			TagInfo[] portTypes = (TagInfo[]) (TagInfo[]) tRootNode.returnNodeItem("Port-Type", true); //$NON-NLS-1$
			if(portTypes!=null)
			{
				for (TagInfo ptype : portTypes)
				{
					String attrValue = (String) ptype.returnAttributeValue("name", String.class); //$NON-NLS-1$
					if(attrValue==null || attrValue.trim().isEmpty())
						throw new IEException(MessageFormat.format("Required field missing: Attribute {0} inside tag {1} is missing", //$NON-NLS-1$
								"name", "Port-Type")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			//next we do the same for connection types' attributes 
			TagInfo[] connTypes = (TagInfo[]) (TagInfo[]) tRootNode.returnNodeItem("Connection-Type", true); //$NON-NLS-1$
			if(connTypes!=null)
			{
				for (TagInfo ctype : connTypes)
				{
					String attrValue = (String) ctype.returnAttributeValue("name", String.class); //$NON-NLS-1$
					if(attrValue==null || attrValue.trim().isEmpty())
						throw new IEException(MessageFormat.format("Required field missing: Attribute {0} inside tag {1} is missing", //$NON-NLS-1$
								"name", "Connection-Type")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			//next we do the same for group types' attributes 
			TagInfo[] groupTypes = (TagInfo[]) (TagInfo[]) tRootNode.returnNodeItem("Group-Type", true); //$NON-NLS-1$
			if(groupTypes!=null)
			{
				for (TagInfo gtype : groupTypes)
				{
					String attrValue = (String) gtype.returnAttributeValue("name", String.class); //$NON-NLS-1$
					if(attrValue==null || attrValue.trim().isEmpty())
						throw new IEException(MessageFormat.format("Required field missing: Attribute {0} inside tag {1} is missing", //$NON-NLS-1$
								"name", "Group-Type")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			//next we do the same for embedded diagram attributes 
			TagInfo[] embDiagrams = (TagInfo[]) (TagInfo[]) tRootNode.returnNodeItem("Embedded-Diagram", true); //$NON-NLS-1$
			if(embDiagrams!=null)
			{
				for (TagInfo embDiagram : embDiagrams)
				{
					// An embedded diagram must have a name before its attributes are checked. A
					// missing name is reported ahead of any attribute problem.
					String attrValue = (String) embDiagram.returnAttributeValue("name", String.class); //$NON-NLS-1$
					if(attrValue==null || attrValue.trim().isEmpty())
						throw new IEException(MessageFormat.format("Required field missing: Attribute {0} inside tag {1} is missing", //$NON-NLS-1$
								"name", "Embedded-Diagram")); //$NON-NLS-1$ //$NON-NLS-2$
					//now, we want to verify this embedded diagram's attributes
					verifyAttrForTagInfo(embDiagram, "Embedded-Diagram"); //$NON-NLS-1$
				}
			}
			//then, attributes for every Node
			TagInfo[] nodes = (TagInfo[]) (TagInfo[]) tRootNode.returnNodeItem("Node", true); //$NON-NLS-1$
			if(nodes!=null)
			{
				for (TagInfo node : nodes)
				{
					verifyNode(node);
				}
			}
			//then, do the same for every connection
			TagInfo[] connections = (TagInfo[]) (TagInfo[]) tRootNode.returnNodeItem("Connection", true); //$NON-NLS-1$
			if(connections!=null)
			{
				for (TagInfo connection : connections)
				{
					verifyConnection(connection);
				}
			}
	
			//then, for every background text
			TagInfo[] bkTexts = (TagInfo[]) (TagInfo[]) tRootNode.returnNodeItem("Background-Text", true); //$NON-NLS-1$
			if(bkTexts!=null)
			{
				for (TagInfo bkText : bkTexts)
				{
					verifyBackgroundText(bkText);
				}
			}
			//then, for every background image
			TagInfo[] bkImages = (TagInfo[]) (TagInfo[]) tRootNode.returnNodeItem("Background-Image", true); //$NON-NLS-1$
			if(bkImages!=null)
			{
				for (TagInfo bkImage : bkImages)
				{
					verifyBackgroundImage(bkImage);
				}
			}
			//then, do the same for every group
			TagInfo[] groups = (TagInfo[]) (TagInfo[]) tRootNode.returnNodeItem("Group", true); //$NON-NLS-1$
			if(groups!=null)
			{
				for (TagInfo group : groups)
				{
					verifyGroup(group);
				}
			}
			
			//lastly, check any variable(s), if some exist
			TagInfo casePacket = (TagInfo)tRootNode.returnNodeItem("Initial-Case-Packet", false); //$NON-NLS-1$
			if(casePacket!=null)
			{
				//next, verify every child/leaf Variable element
				TagInfo[] vars = (TagInfo[]) (TagInfo[]) casePacket.returnNodeItem("Variable-Value", true); //$NON-NLS-1$
				if(vars!=null)
				{
					for (TagInfo var : vars)
					{
						//here we check that the variable contains a name (e.g. not empty)
						String tagName = (String) var.getText();
						if(tagName==null || tagName.trim().isEmpty())
							throw new IEException(MessageFormat.format("Required field missing: Tag {0} inside tag {1} is missing or empty.", //$NON-NLS-1$
									"Name", "Variable-Value")); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		}
		return true;
	}
	
	
}
