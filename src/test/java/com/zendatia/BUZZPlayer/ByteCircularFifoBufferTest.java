/*
 * Checks that ByteCircularFifoBuffer regroups writes of any length into chunks of
 * PCM_SAMPLE_LENGTH bytes, holds back a short remainder until later writes complete it, and drops
 * pending bytes on reset. The test takes the chunk length to be 4096, so the 9000 bytes written
 * make two chunks and leave 808 bytes over.
 */
package com.zendatia.BUZZPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ByteCircularFifoBufferTest {

	@Test
	public void writesAreRegroupedIntoChunksAndTheTailWaits() {
		ByteCircularFifoBuffer buffer = new ByteCircularFifoBuffer(0);
		byte[] first = new byte[1000];
		byte[] second = new byte[8000];
		for (int i = 0; i < second.length; i++)
			second[i] = (byte) i;
		buffer.writeData(first);
		buffer.writeData(second);

		byte[] chunk1 = buffer.readData();
		byte[] chunk2 = buffer.readData();
		assertEquals(ByteCircularFifoBuffer.PCM_SAMPLE_LENGTH, chunk1.length);
		assertEquals(ByteCircularFifoBuffer.PCM_SAMPLE_LENGTH, chunk2.length);
		// Index 999 is the last byte of the first write and index 1000 is second[0], so the two
		// writes join with no gap.
		assertEquals((byte) 0, chunk1[999]);
		assertEquals((byte) 0, chunk1[1000]);
		// Index 4095 of the first chunk is 4095 - 1000 = 3095 bytes into the second write.
		assertEquals((byte) 3095, chunk1[4095]);

		// The 808-byte tail is completed by the next write.
		byte[] third = new byte[4096 - 808];
		buffer.writeData(third);
		byte[] chunk3 = buffer.readData();
		byte[] expectedStart = new byte[4];
		// The leftover is second[7192..7999], and it must open the third chunk, ahead of the new
		// bytes.
		System.arraycopy(second, 8000 - 808, expectedStart, 0, 4);
		byte[] actualStart = new byte[4];
		System.arraycopy(chunk3, 0, actualStart, 0, 4);
		assertArrayEquals(expectedStart, actualStart);

		buffer.writeData(new byte[10]);
		// Reset discards the 10 pending bytes, so no chunk is available afterwards.
		buffer.reset();
		assertNull(buffer.readData());
	}
}
