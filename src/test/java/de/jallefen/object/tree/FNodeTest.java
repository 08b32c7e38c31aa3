package de.jallefen.object.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;

import org.junit.jupiter.api.Test;

class FNodeTest {

    @Test
    void missingPropertiesReadEmptyAndNodeCreatesWhatGetNodeOnlyFinds() {
        FNode tRoot = new FNode("settings");
        assertEquals("", tRoot.property("profiles", "use_autoload"));
        assertNull(tRoot.getNode("profiles"));

        tRoot.node("profiles", "default").putProperty("file", "a.xml");
        tRoot.node("profiles").putProperty("use_autoload", true);
        assertEquals("a.xml", tRoot.getNode("profiles", "default").property("file"));
        assertEquals("1", tRoot.property("profiles", "use_autoload"));
    }

    @Test
    void aSavedTreeLoadsBackWithColonNamesAndOrder() throws Exception {
        FNode tRoot = new FNode("profile");
        FNode tView = tRoot.node("gui", "views", "2");
        tView.putProperty("filter:start", "A || B <&>");
        tView.putProperty("x", 40);
        tRoot.node("gui", "views", "1");
        File tFile = File.createTempFile("node", ".xml");
        tRoot.save(tFile);

        FNode tLoaded = FNode.load(tFile);
        assertEquals("A || B <&>", tLoaded.property("gui", "views", "2", "filter:start"));
        assertEquals("40", tLoaded.property("gui", "views", "2", "x"));
        StringBuilder tNames = new StringBuilder();
        tLoaded.getNode("gui", "views").getAllNodes().forEach(n -> tNames.append(n.getName()));
        assertEquals("21", tNames.toString());
    }
}
