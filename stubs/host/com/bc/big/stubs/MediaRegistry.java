// Stands in for the Android host part that opens media for MediaPlayer: registers media files with Robolectric's ShadowMediaPlayer.
package com.bc.big.stubs;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;

/**
 * Robolectric's MediaPlayer prepares only media it has been told about. {@link #register(File)}
 * reads an MP4 file's duration from its movie header and tells ShadowMediaPlayer about it under a
 * key made from the file's content, and makes MediaPlayer.setDataSource(FileDescriptor) (what
 * VideoTSActivity calls) look up the same key from the descriptor's content, so a player given the
 * open file prepares, plays for that duration and completes. Robolectric clears this before each
 * test: call it after the episode is downloaded, in each test or run that plays it. Uses no shadow
 * class of its own, so nothing goes into {@code @Config(shadows = ...)}.
 */
public final class MediaRegistry {

	private MediaRegistry() {
	}

	public static void register(File media) throws IOException {
		byte[] content = Files.readAllBytes(media.toPath());
		DataSource.setFileDescriptorTransform(MediaRegistry::keyOf);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(key(content)), new ShadowMediaPlayer.MediaInfo(durationMillis(content), 0));
	}

	/** The content key of the file open on fd, read without moving its position. */
	private static String keyOf(FileDescriptor fd, long offset) {
		try {
			FileChannel channel = new FileInputStream(fd).getChannel();
			ByteBuffer content = ByteBuffer.allocate((int) (channel.size() - offset));
			int read = 0;
			while (content.hasRemaining() && read >= 0) {
				read = channel.read(content, offset + content.position());
			}
			return key(content.array());
		} catch (IOException e) {
			return fd + ":" + offset;
		}
	}

	private static String key(byte[] content) {
		CRC32 crc = new CRC32();
		crc.update(content);
		return "media:" + content.length + ":" + Long.toHexString(crc.getValue());
	}

	/** Duration from the mvhd box inside moov (ISO base media file format), in milliseconds. */
	private static int durationMillis(byte[] content) throws IOException {
		ByteBuffer buffer = ByteBuffer.wrap(content);
		int moov = findBox(buffer, 0, content.length, "moov");
		int mvhd = findBox(buffer, moov + 8, moov + buffer.getInt(moov), "mvhd");
		int version = content[mvhd + 8];
		long timescale;
		long duration;
		if (version == 1) {
			timescale = buffer.getInt(mvhd + 28) & 0xffffffffL;
			duration = buffer.getLong(mvhd + 32);
		} else {
			timescale = buffer.getInt(mvhd + 20) & 0xffffffffL;
			duration = buffer.getInt(mvhd + 24) & 0xffffffffL;
		}
		return (int) (duration * 1000 / timescale);
	}

	/** Offset of the first box of the given type between start and end. */
	private static int findBox(ByteBuffer buffer, int start, int end, String type) throws IOException {
		for (int at = start; at + 8 <= end; ) {
			int size = buffer.getInt(at);
			String boxType = new String(buffer.array(), at + 4, 4, StandardCharsets.ISO_8859_1);
			if (boxType.equals(type)) {
				return at;
			}
			if (size < 8) {
				break;
			}
			at += size;
		}
		throw new IOException("no " + type + " box: not an MP4 file");
	}
}
