/*
 * Checks LogFile: write appends a slice of bytes to a file and creates its missing folders, and
 * writePcmFile puts a named file under LOG_DIR_EXTER.
 */
package drarivia.key.audio.sdk.log;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogFileTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writeAppendsAndMakesMissingFolders() throws Exception
	{
		File f = new File(folder.getRoot(), "a/b/log.txt");
		// Offset 1, length 2 writes "ab" from "xab"; the second call appends "cd", giving "abcd".
		LogFile.write(f, "xab".getBytes(), 1, 2);
		LogFile.write(f, "cd".getBytes(), 0, 2);
		assertArrayEquals("abcd".getBytes(), Files.readAllBytes(f.toPath()));
	}

	@Test
	public void writePcmFileWritesUnderTheLogFolder() throws Exception
	{
		byte[] pcm = {1, 2, 3, 4};
		LogFile.writePcmFile("rec.pcm", pcm, 0, pcm.length);
		assertArrayEquals(pcm, Files.readAllBytes(new File(LogFile.LOG_DIR_EXTER, "rec.pcm").toPath()));
	}
}
