package com.tj.cn.commonutils.utils.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class CutToRidTest {

    @Test
    public void ridNamesTheKilometreBlock() {
        // north 3456789.1 -> block 3456, east 512345.6 -> block 512
        assertEquals(3456, CutToRid.north2High(3456789.1));
        assertEquals(512, CutToRid.east2Low(512345.6));
        assertEquals("345600512", CutToRid.combine2Rid(3456789.1, 512345.6));
        assertEquals(345600512L, Long.parseLong(CutToRid.combine2Rid(3456789.1, 512345.6)));

        // Points in one block share the rid; a step over a block edge changes it.
        String rid = CutToRid.combine2Rid(3456000.0, 512000.0);
        assertEquals(rid, CutToRid.combine2Rid(3456999.9, 512999.9));
        assertNotEquals(rid, CutToRid.combine2Rid(3457000.0, 512000.0));
        assertNotEquals(rid, CutToRid.combine2Rid(3456000.0, 513000.0));
        // north and east are not interchangeable
        assertNotEquals(CutToRid.combine2Rid(3456789.1, 512345.6), CutToRid.combine2Rid(512345.6, 3456789.1));
    }
}
