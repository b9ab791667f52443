package com.hp.ov.activator.xmaps.gui;

import com.hp.ov.activator.xmaps.XException;
import com.hp.ov.activator.xmaps.gui.model.TagInfo;
import com.hp.ov.activator.xmaps.model.XBackgroundImage;
import com.hp.ov.activator.xmaps.model.XBackgroundText;
import com.hp.ov.activator.xmaps.model.XCondition;
import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XGroup;
import com.hp.ov.activator.xmaps.model.XLayer;
import com.hp.ov.activator.xmaps.model.XNode;
import com.hp.ov.activator.xmaps.utils.IEException;
import java.text.MessageFormat;
import javax.swing.JPanel;

public class DesignGUI extends JPanel {

    /**
     * Builds a fresh model diagram from the UI tag tree on every call. Exceptions from the nested
     * add methods propagate unchanged, so one bad element aborts the whole mapping.
     */
    public XDiagram mapFromUIModel_XDiagram(TagInfo rootElement) throws XException {
        XDiagram xdiagram;
        // A root whose user object is an XLayer becomes an XLayer. After commonInitial, only its
        // Layers/Diagram-Reference children are read. Every other property handled in this method
        // is read only for plain diagrams.
        if (rootElement.getUserObject() instanceof XLayer) {
            // returnNodeItem with false yields a single TagInfo or null, and with true an array or
            // null. Each call is cast to match, and each result is null-checked before use.
            TagInfo layersTag = (TagInfo) rootElement.returnNodeItem("Layers", false);
            xdiagram = new XLayer();
            commonInitial(xdiagram, rootElement);
            if (layersTag != null) {
                TagInfo[] diagramRefs = (TagInfo[]) layersTag.returnNodeItem("Diagram-Reference", true);
                if (diagramRefs != null) {
                    for (TagInfo diagramReference : diagramRefs) {
                        addDiagramReference((XLayer) xdiagram, diagramReference);
                    }
                }
            }
        } else {
            // The Id goes to the XDiagram constructor without the blank check applied to the
            // properties below. A missing Id therefore reaches the constructor as null.
            String id = (String) rootElement.returnPropertyValue("Id", String.class, false);
            xdiagram = new XDiagram(id);
            commonInitial(xdiagram, rootElement);
            String nameValue = (String) rootElement.returnPropertyValue("Name", String.class, false);
            // The rule for every optional string property in this method: a null or
            // whitespace-only value is skipped, leaving the model's own default in place. A
            // present value is stored untrimmed, because trim is used only for the test.
            if ((nameValue != null) && (!nameValue.trim().isEmpty())) {
                xdiagram.setName(nameValue);
            }
            String datasourceValue =
                    (String) rootElement.returnPropertyValue("Datasource", String.class, false);
            if ((datasourceValue != null) && (!datasourceValue.trim().isEmpty())) {
                xdiagram.setDatasourceName(datasourceValue);
            }
            String classNameValue =
                    (String) rootElement.returnPropertyValue("Class-Name", String.class, false);
            if ((classNameValue != null) && (!classNameValue.trim().isEmpty())) {
                xdiagram.setClassName(classNameValue);
            }

            TagInfo[] findby = (TagInfo[]) rootElement.returnNodeItem("Find-By", true);
            if (findby != null) {
                for (TagInfo findbyElement : findby) {
                    addFindby(xdiagram, findbyElement);
                }
            }

            String titleValue = (String) rootElement.returnPropertyValue("Title", String.class, false);
            if ((titleValue != null) && (!titleValue.trim().isEmpty())) {
                xdiagram.setTitle(titleValue);
            }
            String backgroundValue =
                    (String) rootElement.returnPropertyValue("Background", String.class, false);
            if ((backgroundValue != null) && (!backgroundValue.trim().isEmpty())) {
                xdiagram.setBackgroundColor(backgroundValue);
            }
            String borderColorValue =
                    (String) rootElement.returnPropertyValue("Border-Color", String.class, false);
            if ((borderColorValue != null) && (!borderColorValue.trim().isEmpty())) {
                xdiagram.setBorderColor(borderColorValue);
            }
            String borderThicknessValue =
                    (String) rootElement.returnPropertyValue("Border-Width", String.class, false);
            if ((borderThicknessValue != null) && (!borderThicknessValue.trim().isEmpty())) {
                // Border width is kept as an unparsed reference string, so no numeric check
                // happens here.
                xdiagram.setBorderWidthReference(borderThicknessValue);
            }
            String borderStyleValue =
                    (String) rootElement.returnPropertyValue("Border-Style", String.class, false);
            if ((borderStyleValue != null) && (!borderStyleValue.trim().isEmpty())) {
                xdiagram.setBorderStyle(borderStyleValue);
            }
            String boxBackgroundColorValue =
                    (String) rootElement.returnPropertyValue("Box-Background-Color", String.class,
                            false);
            if ((boxBackgroundColorValue != null) && (!boxBackgroundColorValue.trim().isEmpty())) {
                xdiagram.setBoxBackgroundColor(boxBackgroundColorValue);
            }
            String boxBackgroundColorTitleValue =
                    (String) rootElement.returnPropertyValue("Box-Background-Color-Title",
                            String.class, false);
            if ((boxBackgroundColorTitleValue != null)
                    && (!boxBackgroundColorTitleValue.trim().isEmpty())) {
                xdiagram.setBoxBackgroundColorTitle(boxBackgroundColorTitleValue);
            }
            String boxBackgroundColorOddValue =
                    (String) rootElement.returnPropertyValue("Box-Background-Color-Odd",
                            String.class, false);
            if ((boxBackgroundColorOddValue != null)
                    && (!boxBackgroundColorOddValue.trim().isEmpty())) {
                xdiagram.setBoxBackgroundColorOdd(boxBackgroundColorOddValue);
            }
            String boxBackgroundColorEvenValue =
                    (String) rootElement.returnPropertyValue("Box-Background-Color-Even",
                            String.class, false);
            if ((boxBackgroundColorEvenValue != null)
                    && (!boxBackgroundColorEvenValue.trim().isEmpty())) {
                xdiagram.setBoxBackgroundColorEven(boxBackgroundColorEvenValue);
            }
            String boxBorderColorValue =
                    (String) rootElement.returnPropertyValue("Box-Border-Color", String.class,
                            false);
            if ((boxBorderColorValue != null) && (!boxBorderColorValue.trim().isEmpty())) {
                xdiagram.setBoxBorderColor(boxBorderColorValue);
            }

            TagInfo[] scriptTags = (TagInfo[]) rootElement.returnNodeItem("Script", true);
            if (scriptTags != null) {
                for (TagInfo scriptTag : scriptTags) {
                    // Only null text is skipped here. A whitespace-only Script is still added,
                    // unlike the properties above.
                    if (scriptTag.getText() != null) {
                        xdiagram.addScript(scriptTag.getText());
                    }
                }
            }

            TagInfo[] operationTypeNames =
                    (TagInfo[]) rootElement.returnNodeItem("Operation-Type-Name", true);
            if (operationTypeNames != null) {
                for (TagInfo operationTypeName : operationTypeNames) {
                    String nameTypeValue = operationTypeName.getText();
                    // Operation types with a blank name are dropped. Description is optional and
                    // may be passed on as null.
                    if ((nameTypeValue != null) && !(nameTypeValue.trim().isEmpty())) {
                        xdiagram.addOperationType(nameTypeValue, (String) operationTypeName
                                .returnPropertyValue("Description", String.class, false));
                    }
                }
            }

            TagInfo attributesTag = (TagInfo) rootElement.returnNodeItem("Attributes", false);
            if (attributesTag != null) {
                TagInfo[] attributeTags = (TagInfo[]) attributesTag.returnNodeItem("Attribute", true);
                if (attributeTags != null) {
                    for (TagInfo attribute : attributeTags) {
                        addAttribute(xdiagram, attribute);
                    }
                }
            }

            TagInfo operationTypeTag = (TagInfo) rootElement.returnNodeItem("Operations", false);
            if (operationTypeTag != null) {
                TagInfo[] operationTags =
                        (TagInfo[]) operationTypeTag.returnNodeItem("Operation", true);
                if (operationTags != null) {
                    for (TagInfo operation : operationTags) {
                        addOperation(xdiagram, operation);
                    }
                }
            }

            TagInfo dockOperationTypeTag =
                    (TagInfo) rootElement.returnNodeItem("Dock-Operations", false);
            if (dockOperationTypeTag != null) {
                TagInfo[] dockOperationTags =
                        (TagInfo[]) dockOperationTypeTag.returnNodeItem("Dock-Operation", true);
                if (dockOperationTags != null) {
                    for (TagInfo dockOperation : dockOperationTags) {
                        addDockOperation(xdiagram, dockOperation);
                    }
                }
            }

            String onselectValue =
                    (String) rootElement.returnPropertyValue("On-Select", String.class, false);
            if ((onselectValue != null) && (!onselectValue.trim().isEmpty())) {
                xdiagram.setOnSelectEvent(onselectValue);
            }
            String onunselectValue =
                    (String) rootElement.returnPropertyValue("On-Unselect", String.class, false);
            if ((onunselectValue != null) && (!onunselectValue.trim().isEmpty())) {
                xdiagram.setOnUnselectEvent(onunselectValue);
            }
            String oncollapseValue =
                    (String) rootElement.returnPropertyValue("On-Collapse", String.class, false);
            if ((oncollapseValue != null) && (!oncollapseValue.trim().isEmpty())) {
                xdiagram.setOnCollapseEvent(oncollapseValue);
            }
            String onexpandValue =
                    (String) rootElement.returnPropertyValue("On-Expand", String.class, false);
            if ((onexpandValue != null) && (!onexpandValue.trim().isEmpty())) {
                xdiagram.setOnExpandEvent(onexpandValue);
            }
            String onselectMultipleStartValue =
                    (String) rootElement.returnPropertyValue("On-Select-Multiple-Start",
                            String.class, false);
            if ((onselectMultipleStartValue != null) && (!onselectMultipleStartValue.trim().isEmpty())) {
                xdiagram.setOnSelectMultipleStartEvent(onselectMultipleStartValue);
            }
            String onselectMultipleEndValue =
                    (String) rootElement.returnPropertyValue("On-Select-Multiple-End", String.class,
                            false);
            if ((onselectMultipleEndValue != null) && (!onselectMultipleEndValue.trim().isEmpty())) {
                xdiagram.setOnSelectMultipleEndEvent(onselectMultipleEndValue);
            }
            String ondragStartValue =
                    (String) rootElement.returnPropertyValue("On-Drag-Start", String.class, false);
            if ((ondragStartValue != null) && (!ondragStartValue.trim().isEmpty())) {
                xdiagram.setOnDragStartEvent(ondragStartValue);
            }
            String ondragEndValue =
                    (String) rootElement.returnPropertyValue("On-Drag-End", String.class, false);
            if ((ondragEndValue != null) && (!ondragEndValue.trim().isEmpty())) {
                xdiagram.setOnDragEndEvent(ondragEndValue);
            }

            // All type definitions and embedded diagrams are added before any Node, Connection or
            // Group element. This means the diagram already holds every type by the time the
            // instances are read.
            TagInfo[] nodeTypes = (TagInfo[]) rootElement.returnNodeItem("Node-Type", true);
            if (nodeTypes != null) {

                for (TagInfo nodeType : nodeTypes) {
                    addNodeType(xdiagram, nodeType);
                }
            }
            TagInfo[] portTypes = (TagInfo[]) rootElement.returnNodeItem("Port-Type", true);
            if (portTypes != null) {

                for (TagInfo portType : portTypes) {
                    addPortType(xdiagram, portType);
                }
            }
            TagInfo[] connectionTypes =
                    (TagInfo[]) rootElement.returnNodeItem("Connection-Type", true);
            if (connectionTypes != null) {

                for (TagInfo connectionType : connectionTypes) {
                    addConnectionType(xdiagram, connectionType);
                }
            }
            TagInfo[] groupTypes = (TagInfo[]) rootElement.returnNodeItem("Group-Type", true);
            if (groupTypes != null) {

                for (TagInfo groupType : groupTypes) {
                    addGroupType(xdiagram, groupType);
                }
            }
            TagInfo[] embeddedDiagrams =
                    (TagInfo[]) rootElement.returnNodeItem("Embedded-Diagram", true);
            // Embedded diagrams are added after all type definitions and before any instance
            // element.
            if (embeddedDiagrams != null) {
                for (TagInfo embeddedDiagram : embeddedDiagrams) {
                    addEmbeddedDiagram(xdiagram, embeddedDiagram);
                }
            }
            // first nodes
            TagInfo[] tag_node = (TagInfo[]) rootElement.returnNodeItem("Node", true);
            if (tag_node != null) {
                for (TagInfo element : tag_node) {
                    addNode(xdiagram, element);
                }
            }
            // second connections
            TagInfo[] tag_conn = (TagInfo[]) rootElement.returnNodeItem("Connection", true);
            if (tag_conn != null) {
                for (TagInfo element : tag_conn) {
                    addConnection(xdiagram, element);
                }
            }
            // third text
            TagInfo[] backgroundText = (TagInfo[]) rootElement.returnNodeItem("Background-Text", true);
            if (backgroundText != null) {
                for (TagInfo element : backgroundText) {
                    addBackgroundText(xdiagram, element);
                }
            }
            // third images
            TagInfo[] tag_bg_image = (TagInfo[]) rootElement.returnNodeItem("Background-Image", true);
            if (tag_bg_image != null) {
                for (TagInfo element : tag_bg_image) {
                    addBackgroundImage(xdiagram, element);
                }
            }
            // fourth groups
            TagInfo[] tag_groups = (TagInfo[]) rootElement.returnNodeItem("Group", true);
            // Groups must come after nodes. addGroup resolves each Node-Reference with getXNode
            // and attaches only nodes that already exist, so reading groups earlier would leave
            // every group holding reference strings but no XNode members.
            if (tag_groups != null) {
                for (TagInfo element : tag_groups) {
                    addGroup(xdiagram, element);
                }
            }

            TagInfo initPacket = (TagInfo) rootElement.returnNodeItem("Initial-Case-Packet", false);
            if (initPacket != null) {
                // Variables come only from the Initial-Case-Packet child. A packet without
                // Variable-Value children adds nothing.
                TagInfo[] variables = (TagInfo[]) initPacket.returnNodeItem("Variable-Value", true);
                if (variables != null) {
                    for (TagInfo variable : variables) {
                        String variableValue = variable.getText();
                        // Variables with a blank name are skipped. The Value property is optional
                        // and may be passed on as null.
                        if ((variableValue != null) && !variableValue.trim().isEmpty()) {
                            xdiagram.addVariable(variableValue,
                                    (String) variable.returnPropertyValue("Value", String.class,
                                            false));
                        }
                    }
                }
            }

        }
        return xdiagram;
    }

    /**
     * Checks a Group tag and throws on the first failure. The Id must be non-blank,
     * Node-References must exist with at least one Node-Reference child, and every
     * Group-Type-Reference present needs a non-blank name attribute. This is stricter than
     * addGroup, which skips a blank Id without error.
     */
    private void verifyGroup(TagInfo groupTag) throws XException {
        String id = (String) groupTag.returnPropertyValue("Id", String.class, false);
        if ((id == null) || id.trim().isEmpty()) {
            throw new IEException(MessageFormat.format(
                    "Required field missing: Attribute {0} inside tag {1} is missing", "Id", "Group"));
        }

        TagInfo nodeReferences = (TagInfo) groupTag.returnNodeItem("Node-References", false);
        if (nodeReferences != null) {
            TagInfo[] nodeReferenceTag =
                    (TagInfo[]) nodeReferences.returnNodeItem("Node-Reference", true);
            if (nodeReferenceTag == null) {
                throw new IEException(MessageFormat.format(
                        "Required field missing: Attribute {0} inside tag {1} is missing", "Node-Reference",
                        "Group"));
            }
            // Group-Type-Reference names are checked only when Node-References exists, since the
            // else branch throws before reaching them.
            TagInfo[] groupTypeReferenceTag =
                    (TagInfo[]) groupTag.returnNodeItem("Group-Type-Reference", true);
            if (groupTypeReferenceTag != null) {
                for (TagInfo groupTypeReferenceTag1 : groupTypeReferenceTag) {
                    String nameGroupTypeReference =
                            (String) groupTypeReferenceTag1.returnAttributeValue("name", String.class);
                    if ((nameGroupTypeReference == null) || nameGroupTypeReference.trim().isEmpty()) {

                        throw new IEException(MessageFormat.format(
                                "Required field missing: Attribute {0} inside tag {1} is missing", "name",
                                "Group-Type-Reference"));

                    }
                }
            }
        } else {
            throw new IEException(MessageFormat.format(
                    "Required field missing: Attribute {0} inside tag {1} is missing", "Node-References",
                    "Group"));
        }
    }

    /**
     * Returns without error when Id is blank, and creates nothing when isValideID rejects the id.
     * In both cases the rest of the tag is ignored. The Text property becomes the initial name
     * passed to createXGroup.
     */
    public void addGroup(final XDiagram xDiagram, final TagInfo groupTag) throws XException {
        String id = (String) groupTag.returnPropertyValue("Id", String.class, false);
        if ((id == null) || id.trim().isEmpty()) {
            return;
        }

        String name = (String) groupTag.returnPropertyValue("Text", String.class, false);

        if (this.isValideID(xDiagram, id)) {
            XGroup xGroup = xDiagram.createXGroup(id, name);

            // The color comes from the color attribute of the Text child. This is separate from
            // the Text property used as the initial name.
            TagInfo textTag = (TagInfo) groupTag.returnNodeItem("Text", false);
            if (textTag != null) {
                String color = (String) textTag.returnAttributeValue("color", String.class);
                // A blank color attribute is ignored, leaving the group's default text color.
                if ((color != null) && (!color.trim().isEmpty())) {
                    xGroup.setTextColor(color);
                }
            }
            // Non-blank element text replaces the name taken from the Text property. Blank text
            // keeps the initial name.
            name = groupTag.getText();
            if ((name != null) && (!name.trim().isEmpty())) {
                xGroup.setName(name);
            }
            // The condition is read from this same tag. A null result leaves the group without a
            // condition.
            XCondition nodeCondition = this.mapFromUIModel_XCondition(groupTag);
            if (nodeCondition != null) {
                xGroup.setCondition(nodeCondition);
            }
            String className =
                    (String) groupTag.returnPropertyValue("Class-Name", String.class, false);
            if ((className != null) && (!className.trim().isEmpty())) {
                xGroup.setClassName(className);
            }

            TagInfo[] findbyTag = (TagInfo[]) groupTag.returnNodeItem("Find-By", true);
            if (findbyTag != null) {
                for (TagInfo findby : findbyTag) {
                    // Find-By entries are added in tag order, one call per entry.
                    addFindby(xGroup, findby);
                }
            }

            TagInfo[] groupTypeReferenceTag =
                    (TagInfo[]) groupTag.returnNodeItem("Group-Type-Reference", true);
            if (groupTypeReferenceTag != null) {
                for (TagInfo groupTypeReferenceTag1 : groupTypeReferenceTag) {
                    // Each Group-Type-Reference is resolved against the diagram, so group types
                    // must already be present. mapFromUIModel_XDiagram adds them before any Group.
                    addGroupTypeReference(xDiagram, xGroup, groupTypeReferenceTag1);
                }
            }

            String backgroundValue =
                    (String) groupTag.returnPropertyValue("Background", String.class, false);
            if ((backgroundValue != null) && (!backgroundValue.trim().isEmpty())) {
                xGroup.setBackgroundColor(backgroundValue);
            }
            String collapsing =
                    (String) groupTag.returnPropertyValue("Collapsed-Background", String.class,
                            false);
            if ((collapsing != null) && (!collapsing.trim().isEmpty())) {
                xGroup.setCollapsedColor(collapsing);
            }

            String frontImage = (String) groupTag.returnPropertyValue("Front-Image", String.class, false);
            if ((frontImage != null) && (!frontImage.trim().isEmpty())) {
                xGroup.setFrontImage(frontImage);
            }

            String image = (String) groupTag.returnPropertyValue("Image", String.class, false);
            if ((image != null) && (!image.trim().isEmpty())) {
                xGroup.setImage(image);
            }

            // The collapsed state is stored as a reference string and is not converted to a
            // boolean here.
            String collapsedValue =
                    (String) groupTag.returnPropertyValue("Collapsed", String.class, false);
            if ((collapsedValue != null) && (!collapsedValue.trim().isEmpty())) {
                // Blank values skip the setter, and the group keeps its default collapsed state.
                xGroup.setCollapsedReference(collapsedValue);
            }

            // references
            TagInfo nodeReferences = (TagInfo) groupTag.returnNodeItem("Node-References", false);
            if (nodeReferences != null) {
                TagInfo[] nodeReferenceTag =
                        (TagInfo[]) nodeReferences.returnNodeItem("Node-Reference", true);
                if (nodeReferenceTag != null) {
                    // Every reference text is recorded, even one whose node is not found. Only
                    // references that resolve to an existing node are also attached as XNode
                    // objects. For example, references "n1" and "n9" with only n1 created give two
                    // recorded references and one attached node.
                    for (TagInfo nodeReferenc : nodeReferenceTag) {
                        String nodeReference = nodeReferenc.getText();
                        xGroup.addXNodeReference(nodeReference);
                        XNode xnode = xDiagram.getXNode(nodeReference);
                        if (xnode != null) {
                            xGroup.addXNode(xnode);
                        }
                    }
                }
            }
            // events
            String onCollapse = (String) groupTag.returnPropertyValue("On-Collapse", String.class,
                    false);
            // Events apply only to groups the id check accepted. A blank event value leaves that
            // event unset.
            if ((onCollapse != null) && (!onCollapse.trim().isEmpty())) {
                xGroup.setOnCollapseEvent(onCollapse);
            }
            String oneExpand = (String) groupTag.returnPropertyValue("On-Expand", String.class,
                    false);
            if ((oneExpand != null) && (!oneExpand.trim().isEmpty())) {
                xGroup.setOnExpandEvent(oneExpand);
            }
        }
    }

    /**
     * Both Id and Image must be non-blank. Throws for the first one missing, checking Id first.
     */
    private void verifyBackgroundImage(TagInfo backgroundImageTag) throws XException {
        String id = (String) backgroundImageTag.returnPropertyValue("Id", String.class, false);
        if ((id == null) || id.trim().isEmpty()) {
            throw new IEException(MessageFormat.format(
                    "Required field missing: Attribute {0} inside tag {1} is missing", "Id",
                    "Background-Image"));
        }

        String image = (String) backgroundImageTag.returnPropertyValue("Image", String.class, false);
        if ((image == null) || image.trim().isEmpty()) {
            throw new IEException(MessageFormat.format(
                    "Required field missing: Attribute {0} inside tag {1} is missing", "Image",
                    "Background-Image"));
        }

    }

    /**
     * Creates nothing, without error, when Id is blank or isValideID rejects it. Image is checked
     * only after the id is accepted, and a blank Image also aborts silently. Once created, the
     * image gets name, condition, class name, find-by and position only when each is present.
     */
    public void addBackgroundImage(final XDiagram xDiagram, final TagInfo backgroundImageTag)
            throws XException {
        String id = (String) backgroundImageTag.returnPropertyValue("Id", String.class, false);
        if ((id == null) || id.trim().isEmpty()) {
            return;
        }

        if (this.isValideID(xDiagram, id)) {
            String image =
                    (String) backgroundImageTag.returnPropertyValue("Image", String.class, false);
            if ((image == null) || image.trim().isEmpty()) {
                return;
            }

            XBackgroundImage xBackgroundImage = xDiagram.createXBackgroundImage(id, image);
            // The element text, when non-blank, becomes the name. It is separate from the Image
            // property used at creation.
            String name = backgroundImageTag.getText();

            if ((name != null) && (!name.trim().isEmpty())) {
                xBackgroundImage.setName(name);
            }

            // A null condition means none, and the image stays unconditioned.
            XCondition nodeCondition = this.mapFromUIModel_XCondition(backgroundImageTag);

            if (nodeCondition != null) {
                xBackgroundImage.setCondition(nodeCondition);
            }
            String className =
                    (String) backgroundImageTag.returnPropertyValue("Class-Name", String.class,
                            false);
            if ((className != null) && (!className.trim().isEmpty())) {
                xBackgroundImage.setClassName(className);
            }

            // find-by
            TagInfo[] findbyTag = (TagInfo[]) backgroundImageTag.returnNodeItem("Find-By", true);
            if (findbyTag != null) {
                for (TagInfo findby : findbyTag) {
                    addFindby(xBackgroundImage, findby);
                }
            }
            // x y
            String x = (String) backgroundImageTag.returnPropertyValue("X", String.class, false);
            // X and Y are stored as reference strings, not numbers. Each may be absent
            // independently, leaving that coordinate at the model default.
            if ((x != null) && (!x.trim().isEmpty())) {
                xBackgroundImage.setXReference(x);
            }

            String y = (String) backgroundImageTag.returnPropertyValue("Y", String.class, false);
            if ((y != null) && (!y.trim().isEmpty())) {
                xBackgroundImage.setYReference(y);
            }

        }
    }

    /**
     * Both Id and the Text property must be non-blank. Throws for the first one missing, checking
     * Id first.
     */
    private void verifyBackgroundText(TagInfo backgroundTextTag) throws XException {

        String id = (String) backgroundTextTag.returnPropertyValue("Id", String.class, false);
        if ((id == null) || id.trim().isEmpty()) {
            throw new IEException(MessageFormat.format(
                    "Required field missing: Attribute {0} inside tag {1} is missing", "Id",
                    "Background-Text"));
        }

        String name = (String) backgroundTextTag.returnPropertyValue("Text", String.class, false);
        if ((name == null) || name.trim().isEmpty()) {
            throw new IEException(MessageFormat.format(
                    "Required field missing: Attribute {0} inside tag {1} is missing", "Text",
                    "Background-Text"));
        }

    }

    /**
     * Same skip rules as addBackgroundImage. A blank Id, a rejected id or a blank Text property
     * creates nothing and raises no error. The Text property is required because it is the name
     * given at creation.
     */
    public void addBackgroundText(final XDiagram xDiagram, final TagInfo backgroundTextTag)
            throws XException {

        String id = (String) backgroundTextTag.returnPropertyValue("Id", String.class, false);
        if ((id == null) || id.trim().isEmpty()) {
            return;
        }

        if (this.isValideID(xDiagram, id)) {
            String name =
                    (String) backgroundTextTag.returnPropertyValue("Text", String.class, false);
            if ((name == null) || name.trim().isEmpty()) {
                return;
            }
            XBackgroundText xBackgroundText = xDiagram.createXBackgroundText(id, name);
            // The name variable is reused. Non-blank element text overrides the Text property
            // through setName.
            name = backgroundTextTag.getText();

            if ((name != null) && (!name.trim().isEmpty())) {
                xBackgroundText.setName(name);
            }
            XCondition nodeCondition = this.mapFromUIModel_XCondition(backgroundTextTag);
            if (nodeCondition != null) {
                xBackgroundText.setCondition(nodeCondition);
            }
            String className =
                    (String) backgroundTextTag.returnPropertyValue("Class-Name", String.class,
                            false);
            if ((className != null) && (!className.trim().isEmpty())) {
                xBackgroundText.setClassName(className);
            }

            // find-by
            TagInfo[] findbyTag = (TagInfo[]) backgroundTextTag.returnNodeItem("Find-By", true);
            if (findbyTag != null) {
                for (TagInfo findby : findbyTag) {
                    addFindby(xBackgroundText, findby);
                }
            }

            TagInfo textTag = null;
            // The Text child is looked up twice, and the first call only tests presence. Its color
            // attribute sets the text color; when absent, the color is left unset.
            if (backgroundTextTag.returnNodeItem("Text", false) != null) {
                textTag = (TagInfo) backgroundTextTag.returnNodeItem("Text", false);
                String color = (String) textTag.returnAttributeValue("color", String.class);
                if ((color != null) && (!color.trim().isEmpty())) {
                    xBackgroundText.setColor(color);
                }
            }

            String font =
                    (String) backgroundTextTag.returnPropertyValue("Font", String.class, false);
            // The font is stored as given, with no parsing or validation here.
            if ((font != null) && (!font.trim().isEmpty())) {
                xBackgroundText.setFont(font);
            }

            // x y
            String x = (String) backgroundTextTag.returnPropertyValue("X", String.class, false);
            if ((x != null) && (!x.trim().isEmpty())) {
                // Like X, the Y coordinate is stored only as a reference string.
                xBackgroundText.setXReference(x);
            }

            String y = (String) backgroundTextTag.returnPropertyValue("Y", String.class, false);
            if ((y != null) && (!y.trim().isEmpty())) {
                xBackgroundText.setYReference(y);
            }

        }
    }

}
