package de.jallefen.object.tree;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Named tree of string properties and child nodes. Booleans are stored as "1"/"0". The tree is
 * saved as plain XML elements: {@code <node name="..."><property name="...">value</property>...</node>}.
 */
public class FNode {

    /**
     * Not final, because assign() overwrites it. A new name does not change the key under which
     * the parent's map holds this node.
     */
    private String mName;

    private FNode mParent;

    private final Map<String, String> mProperties = new LinkedHashMap<>();

    private final Map<String, FNode> mNodes = new LinkedHashMap<>();

    public FNode() {
        this("");
    }

    public FNode(String pName) {
        mName = pName;
    }

    public String getName() {
        return mName;
    }

    /**
     * @return the node this one is a child of, or null for a root
     */
    public FNode getParent() {
        return mParent;
    }

    /**
     * @return the names from the root down to this node, separated by '/'
     */
    public String getPath() {
        // Recursive. For a root named "" with a child "a", the path is "/a". Stack depth grows
        // with the depth of the tree.
        return (mParent == null) ? mName : mParent.getPath() + "/" + mName;
    }

    // -- nodes ---------------------------------------------------------------

    /**
     * Navigates along the path and creates every missing node on the way.
     */
    public FNode node(String... pPath) {
        FNode tNode = this;
        for (String tName : pPath) {
            FNode tChild = tNode.mNodes.get(tName);
            if (tChild == null) {
                tChild = new FNode(tName);
                // putNode sets the parent, so nodes created on the way report their path.
                tNode.putNode(tChild);
            }
            tNode = tChild;
        }
        return tNode;
    }

    /**
     * @return the node at the path, or null if one of its parts is missing
     */
    public FNode getNode(String... pPath) {
        FNode tNode = this;
        // Stops at the first missing name and returns null. An empty path returns this node.
        for (int i = 0; (i < pPath.length) && (tNode != null); i++) {
            tNode = tNode.mNodes.get(pPath[i]);
        }
        return tNode;
    }

    public Iterable<FNode> getAllNodes() {
        // Returns a copy, so callers can add or remove nodes while iterating.
        return new ArrayList<>(mNodes.values());
    }

    public boolean containsNodeName(String pName) {
        return mNodes.containsKey(pName);
    }

    public void putNode(FNode pNode) {
        // A node with the same name replaces the old one, and the old node keeps this node as its
        // parent. A node taken from another parent also stays in that parent's map.
        pNode.mParent = this;
        mNodes.put(pNode.getName(), pNode);
    }

    public void removeNode(String pName) {
        mNodes.remove(pName);
    }

    public void clearNodes() {
        mNodes.clear();
    }

    // -- properties ----------------------------------------------------------

    /**
     * The last element of the path is the property name, the ones before it the nodes leading to
     * it.
     *
     * @return the value, or "" if a node or the property is missing
     */
    public String property(String... pPath) {
        // pPath must hold at least the property name: an empty array makes copyOf throw
        // NegativeArraySizeException. A single name reads a property of this node.
        FNode tNode = getNode(Arrays.copyOf(pPath, pPath.length - 1));
        String tValue = (tNode == null) ? null : tNode.mProperties.get(pPath[pPath.length - 1]);
        return (tValue == null) ? "" : tValue;
    }

    /**
     * Returns null for a missing property, where property() returns "". Values are always strings.
     */
    public Object getProperty(String pName) {
        return mProperties.get(pName);
    }

    public boolean containsPropertyName(String pName) {
        return mProperties.containsKey(pName);
    }

    public void putProperty(String pName, Object pValue) {
        // Booleans become "1"/"0". Every other value is stored as String.valueOf, so null is
        // stored as the text "null".
        if (pValue instanceof Boolean) {
            pValue = ((Boolean) pValue) ? "1" : "0";
        }
        mProperties.put(pName, String.valueOf(pValue));
    }

    public void removeProperty(String pName) {
        mProperties.remove(pName);
    }

    public void clearProperties() {
        mProperties.clear();
    }

    // -- XML -----------------------------------------------------------------

    /**
     * Copies name, properties and nodes of pOther into this node.
     */
    protected void assign(FNode pOther) {
        // The child nodes are shared, not copied. They are re-parented here, so pOther's children
        // now report this node as their parent.
        mName = pOther.mName;
        mProperties.clear();
        mProperties.putAll(pOther.mProperties);
        mNodes.clear();
        mNodes.putAll(pOther.mNodes);
        mNodes.values().forEach(tNode -> tNode.mParent = this);
    }

    public static FNode load(File pFile) throws Exception {
        // The document element is read as the root node whatever its tag.
        Document tDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pFile);
        return fromElement(tDoc.getDocumentElement());
    }

    private static FNode fromElement(Element pElement) {
        // A missing name attribute reads as "", as DOM getAttribute returns for an absent
        // attribute.
        FNode tNode = new FNode(pElement.getAttribute("name"));
        NodeList tChildren = pElement.getChildNodes();
        for (int i = 0; i < tChildren.getLength(); i++) {
            Node tChild = tChildren.item(i);
            // Text, comments and whitespace between elements are skipped, and so are elements
            // other than property and node.
            if (!(tChild instanceof Element)) {
                continue;
            }
            Element tElement = (Element) tChild;
            if (tElement.getTagName().equals("property")) {
                // A repeated property name keeps the last value. getTextContent joins all the text
                // inside the element.
                tNode.mProperties.put(tElement.getAttribute("name"), tElement.getTextContent());
            } else if (tElement.getTagName().equals("node")) {
                // putNode keeps the last of several children with the same name.
                tNode.putNode(fromElement(tElement));
            }
        }
        return tNode;
    }

    public void save(File pFile) throws Exception {
        Document tDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        tDoc.appendChild(toElement(tDoc));
        // Creates missing parent directories. A bare file name has no parent and is written
        // relative to the working directory.
        if (pFile.getParentFile() != null) {
            pFile.getParentFile().mkdirs();
        }
        Transformer tTransformer = TransformerFactory.newInstance().newTransformer();
        // Indentation adds whitespace text between elements, which fromElement skips on load.
        tTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
        tTransformer.transform(new DOMSource(tDoc), new StreamResult(pFile));
    }

    private Element toElement(Document pDoc) {
        // Every node, the root included, is written as a node element. Properties come before
        // child nodes, each in insertion order.
        Element tElement = pDoc.createElement("node");
        tElement.setAttribute("name", mName);
        for (Map.Entry<String, String> tEntry : mProperties.entrySet()) {
            Element tProperty = pDoc.createElement("property");
            tProperty.setAttribute("name", tEntry.getKey());
            tProperty.setTextContent(tEntry.getValue());
            tElement.appendChild(tProperty);
        }
        for (FNode tNode : mNodes.values()) {
            tElement.appendChild(tNode.toElement(pDoc));
        }
        return tElement;
    }
}
