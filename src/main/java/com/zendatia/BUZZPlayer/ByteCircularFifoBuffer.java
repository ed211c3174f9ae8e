/*
 * Splits byte writes of any size into fixed 4096-byte blocks and passes them through a bounded
 * queue to a reader. writeData prepends any leftover bytes from the previous write, queues each
 * full block and keeps the remainder for the next call. readData takes one block at a time, and
 * reset discards both the queue and the leftover.
 */
package com.zendatia.BUZZPlayer;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ByteCircularFifoBuffer
{
    public static final int PCM_SAMPLE_LENGTH    = 4096;

	private ArrayBlockingQueue<byte[]> mQueue = null;
    private byte[] mCurrentBuffer = null;

    public ByteCircularFifoBuffer(int size)
    {
    	// Holds at most 20 blocks; once it is full, writeData blocks until the reader takes one.
    	mQueue = new ArrayBlockingQueue<byte[]>(20);
    	mCurrentBuffer = null;
    }

    public byte[] readData()
    {
    	byte[] outbuff = null;
    	try
    	{
			// Waits up to one second and returns null on timeout or interrupt, so callers must
			// handle null.
			outbuff = mQueue.poll(1000, TimeUnit.MILLISECONDS);
		}
    	catch (InterruptedException e)
    	{
			e.printStackTrace();
		}

    	if (outbuff == null)
    	{
    		Log.w("readData", "readData: EMPTY");
    	}
    	return outbuff;
    }

    public void writeData(byte[] writebuf)
    {
        // If need to consolidate buffers (ie. merge write buffers into read buffers due to small write block size)
    	byte[] buf = null;
        if (mCurrentBuffer == null)
        {
            buf = writebuf;
        }
        else
        {
        	// not empty, then append write data
        	buf = new byte[mCurrentBuffer.length + writebuf.length];
            System.arraycopy(mCurrentBuffer, 0, buf, 0, mCurrentBuffer.length);
            System.arraycopy(writebuf, 0, buf, mCurrentBuffer.length, writebuf.length);

            mCurrentBuffer = null;
        }

        if (buf.length > PCM_SAMPLE_LENGTH)
        {
            int buflen = buf.length;
            int start = 0;

            // Example: a 10000-byte buffer queues two blocks (8192 bytes) and keeps the last 1808
            // bytes as the new leftover.
            while (buflen >= PCM_SAMPLE_LENGTH)
            {
                byte[] writebuff = new byte[PCM_SAMPLE_LENGTH];
                System.arraycopy(buf, start, writebuff, 0, PCM_SAMPLE_LENGTH);

				try
				{
					mQueue.put(writebuff);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				buflen -= PCM_SAMPLE_LENGTH;
                start += PCM_SAMPLE_LENGTH;
            }

            // Keep the incomplete tail for the next write
            mCurrentBuffer = new byte[buf.length % PCM_SAMPLE_LENGTH];
            System.arraycopy(buf, buf.length - mCurrentBuffer.length, mCurrentBuffer, 0, mCurrentBuffer.length);
        }
        else if (buf.length == PCM_SAMPLE_LENGTH)
        {
			try
			{
				// A buffer of exactly 4096 bytes is queued as the same array, without a copy.
				mQueue.put(buf);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
        else {
        	// A short buffer is kept until enough bytes arrive to fill a block; when there was no
        	// leftover it is the caller's own array.
        	mCurrentBuffer = buf;
        }
    }

    public void reset()
    {
    	mQueue.clear();
        mCurrentBuffer = null;
    }
}
