package org.ow2.petals.tools.webadmin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringHelperTest {

    @Test
    public void encodesMarkupQuotesAndNonAscii() {
        assertEquals("a&#38;&#60;b&#62;&#34;&#39;&#233;", StringHelper.HTMLEntityEncode("a&<b>\"'\u00e9"));
        assertNull(StringHelper.HTMLEntityEncode(null));
    }

    @Test
    public void prettyPrintsXmlOnly() {
        assertEquals("<a>\n  <b>x</b>\n</a>", StringHelper.prettyPrint("<a><b>x</b></a>"));
        assertEquals("<a><b>not closed</a>", StringHelper.prettyPrint("<a><b>not closed</a>"));
        assertNull(StringHelper.prettyPrint(null));
    }

    @Test
    public void emptyIsNotNotEmpty() {
        assertFalse(StringHelper.isNotNullAndNotEmpty(null));
        assertFalse(StringHelper.isNotNullAndNotEmpty(""));
        assertTrue(StringHelper.isNotNullAndNotEmpty(" "));
    }
}
