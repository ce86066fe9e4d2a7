/*
 * Opens one sample resource under three format names and checks each reader's result: mixed
 * records, rows of shorts, and tables of such rows. A missing path makes open return false.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResourceLoaderTest {

	private final ResourceLoader loader = ResourceLoader.getInstance();

	@Test
	public void readsEachForm() {
		// The same path opens under each name in turn, and one close ends the run.
		assertTrue(loader.open("/loader/sample", "cwa"));
		assertArrayEquals(new Object[][] { { 1, "名字", -2 }, { 7 } }, loader.readRecords());
		assertTrue(loader.open("/loader/sample", "2d"));
		assertArrayEquals(new short[][] { { 1, -2, 3 }, { 4, 5 } }, loader.readShorts());
		assertTrue(loader.open("/loader/sample", "3d"));
		assertArrayEquals(new short[][][] { { { 1, 2 }, { 3, 4 } }, { { 5 } } }, loader.readShortTables());
		loader.close();
	}

	@Test
	public void refusesAbsentFile() {
		assertFalse(loader.open("/loader/absent", "cwa"));
	}
}
