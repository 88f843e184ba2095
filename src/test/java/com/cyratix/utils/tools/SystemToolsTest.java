package com.cyratix.utils.tools;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SystemToolsTest {

	@Test
	public void untaggedFileComesBackUnchanged() {
		byte[] plain = "<Case name=\"动物\"/>".getBytes(StandardCharsets.UTF_8);
		assertArrayEquals(plain, SystemTools.readEncryptFile(new ByteArrayInputStream(plain), -1));
		assertArrayEquals(plain, SystemTools.readEncryptFile(new ByteArrayInputStream(plain), plain.length));
	}

	@Test
	public void taggedFileLosesTheTagAndGetsItsTextBack() throws Exception {
		byte[] text = "<Case name=\"水果\"><Item itemId=\"1\"/></Case>".getBytes(StandardCharsets.UTF_8);
		byte[] key = new byte[32];
		for (int i = 0; i < key.length; i++)
			key[i] = (byte) (i * 7 + 3);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.write("CYRATIX_FILE".getBytes(StandardCharsets.US_ASCII));
		for (int i = 0; i < text.length; i++)
			file.write(text[i] ^ key[i % key.length]);
		file.write(key);
		byte[] tagged = file.toByteArray();

		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.write(text);
		expected.write(key);
		assertArrayEquals(expected.toByteArray(), SystemTools.readEncryptFile(new ByteArrayInputStream(tagged), -1));
		assertArrayEquals(expected.toByteArray(),
				SystemTools.readEncryptFile(new ByteArrayInputStream(tagged), tagged.length));
	}
}
