/*
 * Writes two log lines through LogToFile and reads them back from the LOG folder under the app's
 * default path, checking the line format and that the lines keep their call order.
 */
package com.tj.cn.commonutils.utils.fileHelper;

import static org.junit.Assert.assertTrue;

import com.tj.cn.commonutils.AppEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogToFileTest {

    @Test
    public void linesAreAppendedUnderTheLogFolder() throws Exception {
        LogToFile.e("Main", "first");
        LogToFile.d("Pile", "second");
        // Reads only the first file, so both lines are expected in one file.
        File[] files = new File(AppEnvironment.getDefaultPath(), "LOG").listFiles();
        String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        // Each line ends with a space, the level letter, "/tag: " and the message, followed by a
        // newline.
        assertTrue(text, text.contains(" E/Main: first\n") && text.contains(" D/Pile: second\n"));
        assertTrue(text.indexOf("first") < text.indexOf("second"));
    }
}
