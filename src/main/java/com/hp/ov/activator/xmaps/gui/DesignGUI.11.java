package com.hp.ov.activator.xmaps.gui;

import com.hp.ov.activator.xmaps.XException;
import com.hp.ov.activator.xmaps.gui.model.TagInfo;
import com.hp.ov.activator.xmaps.model.XCondition;
import com.hp.ov.activator.xmaps.model.XConnectionType;
import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XEmbeddedDiagram;
import com.hp.ov.activator.xmaps.model.XFindByKey;
import com.hp.ov.activator.xmaps.model.XGroupType;
import com.hp.ov.activator.xmaps.model.XItem;
import com.hp.ov.activator.xmaps.model.XLayer;
import com.hp.ov.activator.xmaps.model.XNode;
import com.hp.ov.activator.xmaps.model.XNodeType;
import com.hp.ov.activator.xmaps.model.XPort;
import com.hp.ov.activator.xmaps.model.XPortType;
import com.hp.ov.activator.xmaps.utils.IEException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JPanel;

/**
 * Builds diagram model objects from the TagInfo tree of the design UI. Each add method reads one
 * tag and leaves a setter uncalled when its value is null or blank, so the model keeps its own
 * default for that field.
 */
public class DesignGUI extends JPanel {
    private XDiagram xdiagram;

	/**
	 * A port is created only when its Id is non-blank and isValideID returns true. Otherwise the
	 * whole tag is skipped without an error, including its children.
	 */
	public void addPort(XDiagram diagram, XNode node, TagInfo portInfo)
		throws XException
	{
		String id = (String) portInfo.returnPropertyValue("Id", String.class, false);
		if (id != null && !id.trim().isEmpty()) {
			if (isValideID(diagram, id) == true) {
				XPort port = diagram.createXPort(id, node);

				String s = (String) portInfo.returnAttributeValue("select", String.class);
				if (s != null && !s.trim().isEmpty())
					port.setSelectReference(s);

				s = portInfo.getText();
				if (s != null && !s.trim().isEmpty())
					port.setName(s);

				// This is null unless the tag has a Condition text or a role attribute, and a null
				// condition is still passed to setCondition.
				XCondition condition = mapFromUIModel_XCondition(portInfo);
				port.setCondition(condition);

				s = (String) portInfo.returnPropertyValue("Class-Name", String.class, false);
				if (s != null && !s.trim().isEmpty())
					port.setClassName(s);

				// With true, returnNodeItem is cast to an array of all matching child tags; with
				// false it is cast to a single TagInfo.
				TagInfo[] infos = (TagInfo[]) portInfo.returnNodeItem("Find-By", true);
				if (infos != null) {
					for (TagInfo info : infos)
						addFindby(port, info);
				}

				// Each reference must name a port type that already exists on the diagram, or
				// addPortTypeReference throws. Port types have to be added before ports that use
				// them.
				infos = (TagInfo[]) portInfo.returnNodeItem("Port-Type-Reference", true);
				if (infos != null) {
					for (TagInfo info : infos)
						addPortTypeReference(diagram, port, info);
				}

				s = (String) portInfo.returnPropertyValue("Text", String.class, false);
				if (s != null && !s.trim().isEmpty())
					port.setText(s);

				// The Text property holds the label value, while the Text child tag is read
				// separately only for its color attribute.
				TagInfo info = null;
				if (portInfo.returnNodeItem("Text", false) != null)
					info = (TagInfo) portInfo.returnNodeItem("Text", false);
				if (info != null) {
					s = (String) info.returnAttributeValue("color", String.class);
					if (s != null && !s.trim().isEmpty())
						port.setTextColor(s);
				}

				s = (String) portInfo.returnPropertyValue("Background", String.class, false);
				if (s != null && !s.trim().isEmpty())
					port.setBackgroundColor(s);

				s = (String) portInfo.returnPropertyValue("Border-Color", String.class, false);
				if (s != null && !s.trim().isEmpty())
					port.setBorderColor(s);

				s = (String) portInfo.returnPropertyValue("Hidden", String.class, false);
				if (s != null && !s.trim().isEmpty())
					port.setHiddenReference(s);

				s = (String) portInfo.returnPropertyValue("Tooltip", String.class, false);
				if (s != null && !s.trim().isEmpty())
					port.setTooltip(s);

				// Attribute and Operation tags sit one level down, under Attributes and Operations
				// wrapper tags.
				TagInfo attributes = (TagInfo) portInfo.returnNodeItem("Attributes", false);
				if (attributes != null) {
					infos = (TagInfo[]) attributes.returnNodeItem("Attribute", true);
					if (infos != null) {
						for (TagInfo attribute : infos)
							addAttribute(port, attribute);
					}
				}

				TagInfo operations = (TagInfo) portInfo.returnNodeItem("Operations", false);
				if (operations != null) {
					infos = (TagInfo[]) operations.returnNodeItem("Operation", true);
					if (infos != null) {
						for (TagInfo operation : infos) {
							addOperation(port, operation);
						}
					}
				}

				s = (String) portInfo.returnPropertyValue("On-Select", String.class, false);
				if (s != null && !s.trim().isEmpty())
					port.setOnSelectEvent(s);

				s = (String) portInfo.returnPropertyValue("On-Unselect", String.class, false);
				if (s != null && !s.trim().isEmpty())
					port.setOnUnselectEvent(s);
			}
		}
	}

	/**
	 * A blank name is ignored. A name with no matching group type throws IEException, and the
	 * message names the referring item via getName().
	 */
	public void addGroupTypeReference(XDiagram diagram, XItem item, TagInfo referenceInfo)
		throws XException
	{
		String name = (String) referenceInfo.returnAttributeValue("name", String.class);
		if (name != null && !name.trim().isEmpty()) {
			XGroupType type = diagram.getXGroupType(name);
			if (type != null) {
                XCondition condition = mapFromUIModel_XCondition(referenceInfo);
                item.addTypeReference(name, condition);
			} else {
				// Group type reference does not exist
				throw new IEException(MessageFormat.format("Required field missing: Group type reference {0} of Group {1} does not exist", name, item.getName()));
			}
		}
	}

	public void addConnectionTypeReference(XDiagram diagram, XItem item, TagInfo referenceInfo)
		throws XException
	{
		String name = (String) referenceInfo.returnAttributeValue("name", String.class);
		if (name != null && !name.trim().isEmpty()) {
			XConnectionType type = diagram.getXConnectionType(name);
			if (type != null) {
                XCondition condition = mapFromUIModel_XCondition(referenceInfo);
                item.addTypeReference(name, condition);
			} else {
				// Connection type reference does not exist
				throw new IEException(MessageFormat.format("Required field missing: Connection type reference {0} of Connection {1} does not exist", name, item.getName()));
			}
		}
	}

	public void addPortTypeReference(XDiagram diagram, XItem item, TagInfo referenceInfo)
		throws XException
	{
		String name = (String) referenceInfo.returnAttributeValue("name", String.class);
		if (name != null && !name.trim().isEmpty()) {
			XPortType type = diagram.getXPortType(name);
			if (type != null) {
                XCondition condition = mapFromUIModel_XCondition(referenceInfo);
                item.addTypeReference(name, condition);
			} else {
				// Port type reference does not exist
				throw new IEException(MessageFormat.format("Required field missing: Port type reference {0} of Port {1} does not exist", name, item.getName()));
			}
		}
	}

	public void addNodeTypeReference(XDiagram diagram, XItem item, TagInfo referenceInfo)
		throws XException
	{
		String name = (String) referenceInfo.returnAttributeValue("name", String.class);
		if (name != null && !name.trim().isEmpty()) {
			XNodeType type = diagram.getXNodeType(name);
			if (type != null) {
                XCondition condition = mapFromUIModel_XCondition(referenceInfo);
                item.addTypeReference(name, condition);
			} else {
				// Node type reference does not exist
				throw new IEException(MessageFormat.format("Required field missing: Node type reference {0} of Node {1} does not exist", name, item.getName()));
			}
		}
	}

	/**
	 * Only name has to be non-blank. Id and solution go to createXEmbeddedDiagram as they are, and
	 * either may be null.
	 */
	public void addEmbeddedDiagram(XDiagram diagram, TagInfo embeddedInfo)
		throws XException
	{
		String name = (String) embeddedInfo.returnAttributeValue("name", String.class);
		if (name != null && !name.trim().isEmpty()) {
			String id = (String) embeddedInfo.returnPropertyValue("Id", String.class, false);
			String solution = (String) embeddedInfo.returnAttributeValue("solution", String.class);
			XEmbeddedDiagram embeddedDiagram = diagram.createXEmbeddedDiagram(id, name, solution);

			String s = (String) embeddedInfo.returnPropertyValue("Background", String.class, false);
			if (s != null && !s.trim().isEmpty())
				embeddedDiagram.setBackgroundColor(s);

			s = (String) embeddedInfo.returnPropertyValue("Collapsed-Background", String.class, false);
			if (s != null && !s.trim().isEmpty())
				embeddedDiagram.setCollapsedColor(s);

			s = (String) embeddedInfo.returnPropertyValue("Front-Image", String.class, false);
			if (s != null && !s.trim().isEmpty())
				embeddedDiagram.setFrontImage(s);

			s = (String) embeddedInfo.returnPropertyValue("Image", String.class, false);
			if (s != null && !s.trim().isEmpty())
				embeddedDiagram.setImage(s);

			// Collapsed is read as a Boolean here, while addGroupType passes it on as a String.
			Boolean b = (Boolean) embeddedInfo.returnPropertyValue("Collapsed", Boolean.class, false);
			if (b != null)
				embeddedDiagram.setCollapsed(b);

			s = (String) embeddedInfo.returnPropertyValue("X", String.class, false);
			if (s != null && !s.trim().isEmpty())
				embeddedDiagram.setXReference(s);

			s = (String) embeddedInfo.returnPropertyValue("Y", String.class, false);
			if (s != null && !s.trim().isEmpty())
				embeddedDiagram.setYReference(s);
		}
	}

	/**
	 * The created type carries only the fields whose values are non-blank. A blank name creates
	 * nothing.
	 */
	public void addGroupType(XDiagram diagram, TagInfo groupInfo)
		throws XException
	{
		String name = (String) groupInfo.returnAttributeValue("name", String.class);
		if (name != null && !name.trim().isEmpty()) {
			XGroupType type = diagram.createXGroupType(name);

			String s = (String) groupInfo.returnPropertyValue("Text", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setText(s);

			TagInfo info = null;
			if (groupInfo.returnNodeItem("Text", false) != null)
				info = (TagInfo) groupInfo.returnNodeItem("Text", false);
			if (info != null) {
				s = (String) info.returnAttributeValue("color", String.class);
				if (s != null && !s.trim().isEmpty())
					type.setTextColor(s);
			}

			s = (String) groupInfo.returnPropertyValue("Background", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setBackgroundColor(s);

			s = (String) groupInfo.returnPropertyValue("Collapsed-Background", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setCollapsedBackgroundColor(s);

			s = (String) groupInfo.returnPropertyValue("Front-Image", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setFrontImage(s);

			s = (String) groupInfo.returnPropertyValue("Image", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setImage(s);

			// Passed through as text, not converted to a boolean here.
			s = (String) groupInfo.returnPropertyValue("Collapsed", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setCollapsed(s);
		}
	}

	public void addConnectionType(XDiagram diagram, TagInfo connectionInfo)
		throws XException
	{
		String name = (String) connectionInfo.returnAttributeValue("name", String.class);
		if (name != null && !name.trim().isEmpty()) {
			XConnectionType type = diagram.createXConnectionType(name);

			String s = (String) connectionInfo.returnPropertyValue("Text", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setText(s);

			s = (String) connectionInfo.returnPropertyValue("Color", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setColor(s);

			s = (String) connectionInfo.returnPropertyValue("Width", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setWidth(s);

			s = (String) connectionInfo.returnPropertyValue("Image", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setImage(s);

			s = (String) connectionInfo.returnPropertyValue("Dash", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setDash(s);

			s = (String) connectionInfo.returnPropertyValue("Tooltip", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setTooltip(s);
		}
	}

	public void addPortType(XDiagram diagram, TagInfo portInfo)
		throws XException
	{
		String name = (String) portInfo.returnAttributeValue("name", String.class);
		if (name != null && !name.trim().isEmpty()) {
			XPortType type = diagram.createXPortType(name);

			String s = (String) portInfo.returnPropertyValue("Text", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setText(s);

			TagInfo info = null;
			if (portInfo.returnNodeItem("Text", false) != null)
				info = (TagInfo) portInfo.returnNodeItem("Text", false);
			if (info != null) {
				s = (String) info.returnAttributeValue("color", String.class);
				if (s != null && !s.trim().isEmpty())
					type.setTextColor(s);
			}

			s = (String) portInfo.returnPropertyValue("Background", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setBackgroundColor(s);

			s = (String) portInfo.returnPropertyValue("Border-Color", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setBorderColor(s);

			s = (String) portInfo.returnPropertyValue("Hidden", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setHidden(s);

			s = (String) portInfo.returnPropertyValue("Tooltip", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setTooltip(s);
		}
	}

	public void addNodeType(XDiagram diagram, TagInfo nodeInfo)
		throws XException
	{
		String name = (String) nodeInfo.returnAttributeValue("name", String.class);
		if (name != null && !name.trim().isEmpty()) {
			XNodeType type = diagram.createXNodeType(name);

			String s = (String) nodeInfo.returnPropertyValue("Text", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setText(s);

			TagInfo info = null;
			if (nodeInfo.returnNodeItem("Text", false) != null)
				info = (TagInfo) nodeInfo.returnNodeItem("Text", false);
			if (info != null) {
				s = (String) info.returnAttributeValue("color", String.class);
				if (s != null && !s.trim().isEmpty())
					type.setTextColor(s);
			}

			s = (String) nodeInfo.returnPropertyValue("Image", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setImage(s);

			s = (String) nodeInfo.returnPropertyValue("Background", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setBackgroundColor(s);

			s = (String) nodeInfo.returnPropertyValue("Border-Color", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setBorderColor(s);

			s = (String) nodeInfo.returnPropertyValue("Border-Width", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setBorderWidth(s);

			s = (String) nodeInfo.returnPropertyValue("Center-Ports", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setCenterPorts(s);

			s = (String) nodeInfo.returnPropertyValue("Sorting-Level", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setLevel(s);

			s = (String) nodeInfo.returnPropertyValue("Tooltip", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setTooltip(s);

			s = (String) nodeInfo.returnPropertyValue("X", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setX(s);

			s = (String) nodeInfo.returnPropertyValue("Y", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setY(s);

			s = (String) nodeInfo.returnPropertyValue("Width", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setWidth(s);

			s = (String) nodeInfo.returnPropertyValue("Height", String.class, false);
			if (s != null && !s.trim().isEmpty())
				type.setHeight(s);
		}
	}

	/**
	 * The dock operation is added only when both Image and Action are non-blank; otherwise nothing
	 * happens and no error is raised. The condition is computed first either way.
	 */
	public void addDockOperation(XDiagram diagram, TagInfo dockInfo)
		throws XException
	{
		XCondition condition = mapFromUIModel_XCondition(dockInfo);
		String image = (String) dockInfo.returnPropertyValue("Image", String.class, false);
		if (image != null && !image.trim().isEmpty()) {
			String action = (String) dockInfo.returnPropertyValue("Action", String.class, false);
			if (action != null && !action.trim().isEmpty()) {
				String group = (String) dockInfo.returnPropertyValue("Operation-Type", String.class, false);
				String alt = (String) dockInfo.returnAttributeValue("alt", String.class);
				Boolean toggle = (Boolean) dockInfo.returnAttributeValue("toggle", Boolean.class);
				Boolean toggled = (Boolean) dockInfo.returnAttributeValue("toggled", Boolean.class);
				// A missing toggle or toggled attribute stays null instead of becoming false, so
				// the callee can tell "not given" from false.
				diagram.addDockOperation(image, action, alt, (toggle == null ? null : toggle.booleanValue()), 
					(toggled == null ? null : toggled.booleanValue()), group, condition);
			}
		}
	}

	/**
	 * This is the strict counterpart of addOperation. It throws for the first missing part,
	 * checking the operation name text before Action. addOperation skips the same cases without a
	 * word.
	 */
	public void verifyOperation(TagInfo operationInfo)
		throws XException
	{
		String s = operationInfo.getText();
		if (s != null && !s.trim().isEmpty()) {
			s = (String) operationInfo.returnPropertyValue("Action", String.class, false);
			if (s != null && !s.trim().isEmpty())
				return;
			else // Tag Action inside tag Operation is empty.
				throw new IEException(MessageFormat.format("Required field missing: Tag {0} inside tag {1} is empty.", "Action", "Operation"));
		} else // Tag Name of tag Operation is empty.
			throw new IEException(MessageFormat.format("Required field missing: Tag {0} of tag {1} is empty.", "Name", "Operation"));
	}

	/**
	 * An operation needs non-blank name text and a non-blank Action. Operation-Type may be null.
	 */
	public void addOperation(XItem item, TagInfo operationInfo)
		throws XException
	{
		XCondition condition = mapFromUIModel_XCondition(operationInfo);

		String s = operationInfo.getText();
		if (s != null && !s.trim().isEmpty()) {
			String action = (String) operationInfo.returnPropertyValue("Action", String.class, false);
			if (action != null && !action.trim().isEmpty()) {
				String group = (String) operationInfo.returnPropertyValue("Operation-Type", String.class, false);
				item.addOperation(s, action, group, condition);
			}
		}
	}

	/**
	 * The name must be non-blank, but the value only has to be non-null, so an empty value is
	 * stored as is.
	 */
	public void addLayerAttribute(XItem item, TagInfo attributeInfo)
		throws XException
	{
		String name = attributeInfo.getText();
		String value = (String) attributeInfo.returnPropertyValue("Value", String.class, false);
		if (name != null && !name.trim().isEmpty() && value != null) {
			item.addLayerAttribute(name, value);
		}
	}

	/**
	 * The parent tag is put into the message. For example, parentTag "Port" gives "Port:
	 * Attribute". A missing Value fails, but an empty Value passes, which matches addAttribute.
	 */
	public void verifyAttribute(TagInfo attributeInfo, String parentTag)
		throws XException
	{
		String s = attributeInfo.getText();
		if (s != null && !s.trim().isEmpty()) {
			s = (String) attributeInfo.returnPropertyValue("Value", String.class, false);
			if (s == null) // Tag Value inside tag Attribute is missing
				throw new IEException(MessageFormat.format("Required field missing: Tag {0} inside tag {1} is missing", "Value", parentTag + ": " + "Attribute"));
		} else // Tag Name inside tag Attribute is empty.
			throw new IEException(MessageFormat.format("Required field missing: Tag {0} inside tag {1} is empty.", "Name", parentTag + ": " + "Attribute"));
	}

	/**
	 * Same acceptance rule as verifyAttribute, but a rejected attribute is skipped instead of
	 * raising an error.
	 */
	public void addAttribute(XItem item, TagInfo attributeInfo)
		throws XException
	{
		String name = attributeInfo.getText();
		String value = (String) attributeInfo.returnPropertyValue("Value", String.class, false);
		if (name != null && !name.trim().isEmpty() && value != null) {
			item.addAttribute(name, value);
		}
	}

	/**
	 * Method and condition may both be null. Key names and types are not checked, so null or blank
	 * keys are passed on.
	 */
	public void addFindby(XItem item, TagInfo findInfo)
		throws XException
	{
		String method = (String) findInfo.returnPropertyValue("Method", String.class, false);
		XCondition condition = mapFromUIModel_XCondition(findInfo);

		List<XFindByKey> list = null;
		TagInfo[] infos = (TagInfo[]) findInfo.returnNodeItem("Key", true);
		if (infos != null) {
			list = new ArrayList<XFindByKey>(infos.length);
			for (TagInfo key : infos) {
				String name = key.getText();
				String type = (String) key.returnAttributeValue("type", String.class);
				list.add(new XFindByKey(name, type));
			}
		}
		// Without any Key tag the keys argument is null, not an empty array.
		item.addFindBy(condition, method, (list == null ? null : list.toArray(new XFindByKey[0])));
	}

	/**
	 * Returns null unless the Condition property or the role attribute of the Condition tag is
	 * non-blank. When only one is set, the other goes to XCondition as given, possibly null or
	 * blank.
	 */
	private XCondition mapFromUIModel_XCondition(TagInfo info) throws XException {
        String condition = (String) info
                .returnPropertyValue("Condition", String.class, false);
        TagInfo condInfo = null;
        String role = null;

        // The Condition child tag is fetched on its own because role is an attribute of that tag,
        // not of the property value.
        if (info.returnNodeItem("Condition", false) != null)
            condInfo = (TagInfo) info.returnNodeItem("Condition", false);
        if (condInfo != null)
            role = (String) condInfo.returnAttributeValue("role", String.class);
        XCondition result = null;
        if ((condition != null && !condition.trim().isEmpty()) || 
                (role != null && !role.trim().isEmpty())) {
            result = new XCondition(condition, role);
        }
        return result;
    }

    /**
     * A blank name skips the reference. Solution may be null.
     */
    private void addDiagramReference(XLayer layer, TagInfo diagramInfo)
        throws XException
    {
        String name = (String) diagramInfo
                .returnAttributeValue("name", String.class);
        if (name != null && !name.trim().isEmpty()) {
            String solution = (String) diagramInfo
                    .returnAttributeValue("solution", String.class);
            Map<String, String> map = null;
            TagInfo[] infos = (TagInfo[])
                    diagramInfo.returnNodeItem("Attribute-Mapping", true);
            if (infos != null) {
                // Sized to the number of mapping tags. A repeated From key keeps the last To
                // value.
                map = new HashMap<String, String>(infos.length);
                for (TagInfo aMap : infos) {
                    String from = (String) aMap
                            .returnPropertyValue("From", String.class, false);
                    String to = (String) aMap
                            .returnPropertyValue("To", String.class, false);
                    // Reading stops at the first mapping whose From is blank or whose To is null,
                    // and every later mapping is dropped. An empty To is accepted.
                    if ((from != null && !from.trim().isEmpty()) 
                            && to != null)
                        map.put(from, to);
                    else
                        break;
                }
            }

            // An empty map is sent as null, so "no mappings" always reaches createDiagramReference
            // as null.
            layer.createDiagramReference(name, solution,
                    ((map == null || map.isEmpty()) ? null : map));
        }
    }

    /**
     * Returns false only when xdiagram is an XLayer. A null diagram counts as normal.
     */
    protected boolean isNormalDigaram() {
        if (xdiagram != null && (xdiagram instanceof XLayer)) {
            return false;
        } else {
            return true;
        }
    }
}
