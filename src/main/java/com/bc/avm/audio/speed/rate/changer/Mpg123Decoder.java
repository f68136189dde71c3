package com.bc.avm.audio.speed.rate.changer;

/**
 * The <code>Mpg123Decoder</code> class represent Audio Decoder of the mp3,
 * mp2 Format.
 */
public class Mpg123Decoder extends Decoder {

    /**
     * Native handle set by openFile or getFileInfo. Every native call below passes it, and it
     * keeps its value after dispose closes it.
     */
    public final long handle;
    
    /**
     * The constructor of the Mpg123Decoder taking audio file as <code>String
     * </code> object.
     * 
     * @param filePath the audio file.
     */
    public Mpg123Decoder(String filePath) {
        handle = this.openFile(filePath);
    }
    
    /**
     * The constructor of the Mpg123Decoder taking audio file as <code>String
     * </code> object and a rate value handed to the native decoder.
     * 
     * @param filePath the audio file.
     * @param off the rate value passed to the native decoder.
     */
    public Mpg123Decoder(String filePath, long off) {
        // This opens through getFileInfo rather than openFile, and hands off to the native side
        // along with the path.
        handle = this.getFileInfo(filePath, off);
    }

    /**
     * Decode the audio file samples and stored into the <code>short[]</code>
     * buff.
     * 
     * @param buff the buffer where the data has to be stored.
     * @param off the offset of the buffer.
     * @param len the number of samples to read.
     * @return the number of samples read.
     */
    @Override
    public int readSamples(short[] buff, int off, int len) {
        // The public methods all forward to the native overload of the same job, passing the
        // stored handle first.
        return this.readSamples(handle, buff, off, len);
    }

    /**
     * Skip the length samples.
     * 
     * @param len the length which has to be skipped.
     * @return length skipped.
     */
    @Override
    public int skipSamples(int len) {
        return skipSamples(handle, len);
    }

    /**
     *  Returns number of channel of the audio file.
     * 
     * @return number of channels.
     */
    @Override
    public int getChannels() {
        return this.getNumChannels(handle);
    }

    /**
     * Returns rate of the audio file.
     * 
     * @return rate of file.
     */
    @Override
    public int getRate() {
        return this.getRate(handle);
    }

    /**
     * Returns encoding of the audio file.
     * 
     * @return encoding.
     */
    public int getEncoding() {
        return this.getEncoding(handle);
    }

    /**
     * Get the time frame of the audio file.
     * 
     * @param seconds the position in seconds.
     * @return the time frame.
     */
    public int getTimeFrame(int seconds) {
        return getTimeFrame(handle, seconds);
    }

    /**
     * Return length of the audio file.
     * 
     * @return length.
     */
    @Override
    public float getLength() {
        return this.getLength(handle);
    }

    /**
     * Seeks to a certain position (in sample space) in the input.
     * 
     * @param off the sample offset.
     * @param whence the position the offset is relative to.
     * @return the resulting position.
     */
    public long seek(long off, int whence) {
        // whence is widened from int to long for the native call.
        return this.seek(handle, off, whence);
    }

    /**
     * Dispose the file.
     */
    @Override
    public void dispose() {
        // Only closes the native file. The handle field keeps its old value, so any call made
        // after this still passes that closed handle.
        closeFile(handle);
    }

    /**
     * Each native method below except openFile, getFileInfo and closeFile takes the handle
     * returned by openFile or getFileInfo.
     */
    private native long openFile(String filePath);

    private native int readSamples(long handle, short[] buf, int off, int len);

    private native int skipSamples(long handle, int len);

    private native int getNumChannels(long handle);

    private native int getRate(long handle);

    private native int getEncoding(long handle);

    private native int getTimeFrame(long handle, int seconds);

    private native float getLength(long handle);

    private native long seek(long handle, long off, long whence);

    private native long getFileInfo(String filePath, long off);

    private native void closeFile(long handle);

}
