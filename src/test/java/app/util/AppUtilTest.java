package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class AppUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void crc32OfBytesAndOfFileAgree() throws Exception {
        byte[] data = "123456789".getBytes(StandardCharsets.US_ASCII);
        assertEquals(0xCBF43926L, ChecksumUtil.crc32(data));
        assertEquals(0xCBF43926L, ChecksumUtil.crc32(new byte[]{0, '1', '2', '3', '4', '5', '6', '7', '8', '9'}, 1, 9));
        File file = tmp.newFile();
        Files.write(file.toPath(), data);
        assertEquals(0xCBF43926L, ChecksumUtil.crc32OfFile(file));
    }

    @Test
    public void stringRules() {
        assertEquals("a,,b", StringUtils.join(new String[]{"a", null, "b"}, ","));
        assertEquals("", StringUtils.join(new String[0], ","));
        assertNull(StringUtils.join(null, ","));
        assertEquals("ab", StringUtils.stripControlChars("a\tb\né"));
        assertEquals("\"x\",\"y\"", StringUtils.quoteJoin(new String[]{"x", "y"}));
        assertEquals(true, StringUtils.isEmpty(""));
    }

    @Test
    public void paramMapWritesThroughToItsMap() {
        Map<String, Object> backing = new HashMap<>();
        Map<String, String> more = new HashMap<>();
        more.put("b", "2");
        new ParamMap(backing).put("a", 1).putAll(more);
        assertEquals(1, backing.get("a"));
        assertEquals("2", backing.get("b"));
    }
}
