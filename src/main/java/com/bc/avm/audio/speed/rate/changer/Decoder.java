package com.bc.avm.audio.speed.rate.changer;

/**
 * The <code>Decoder</code> class is the base of the audio decoders. Loading it loads the
 * native library (libmpg123decoder) that holds the native methods of its subclasses.
 */
public abstract class Decoder {

    static {
        System.loadLibrary("mpg123decoder");
    }

    /**
     * Decode samples into buff.
     * 
     * @param buff the buffer where the data has to be stored.
     * @param off the offset of the buffer.
     * @param len the number of samples to read.
     * @return the number of samples read, 0 at the end of the file.
     */
    public abstract int readSamples(short[] buff, int off, int len);

    /**
     * Skip len samples.
     * 
     * @param len the number of samples to skip.
     * @return the number of samples skipped.
     */
    public abstract int skipSamples(int len);

    /**
     * @return number of channels.
     */
    public abstract int getChannels();

    /**
     * @return sample rate in Hz.
     */
    public abstract int getRate();

    /**
     * @return length in seconds.
     */
    public abstract float getLength();

    /**
     * Release the decoder; it cannot be used afterwards.
     */
    public abstract void dispose();

}
