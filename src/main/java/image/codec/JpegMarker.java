package image.codec;

/**
 * Two forms of each marker. The short constants hold the full two-byte marker, 0xFF followed by
 * the code, and the cast makes them negative. The _U ints hold only the second byte as an unsigned
 * value, for matching a byte read on its own.
 */
public class JpegMarker {
	public static final short EOI = (short)0xFFD9; // EOI End of Image.
	public static final short SOF0 = (short)0xFFC0; // Start of Frame marker Baseline
	public static final short SOF1 = (short)0xFFC1; // Start of Frame marker Extended Sequential, Huffman
	public static final short SOF2 = (short)0xFFC2; // Start of Frame marker Progressive, Huffman
	public static final short SOF3 = (short)0xFFC3; // Start of Frame marker Lossless, Huffman
	public static final short SOF5 = (short)0xFFC5; // Start of Frame marker Differential sequential, Huffman
	public static final short SOF6 = (short)0xFFC6; // Start of Frame marker Differential Progressive Huffman
	public static final short SOF7 = (short)0xFFC7; // Start of Frame marker Differential Lossless Huffman
	public static final short SOF9 = (short)0xFFC9; // Start of Frame marker Extended Sequential, arithmetic
	public static final short SOF10 = (short)0xFFCA; // Start of Frame marker Progressive, arithmetic
	public static final short SOF11 = (short)0xFFCB; // Start of Frame marker Lossless, arithmetic
	public static final short SOF13 = (short)0xFFCD; // Start of Frame marker Differential sequential, arithmetic
	public static final short SOF14 = (short)0xFFCE; // Start of Frame marker Differential Progressive arithmetic
	public static final short SOF15 = (short)0xFFCF; // Start of Frame marker Differential Lossless arithmetic
	public static final short DHT = (short)0xFFC4; // Define Huffman Table
	public static final short JPG = (short)0xFFC8; // JPEG Extension
	public static final short DAC = (short)0xFFCC; // Define Arithmetic Coding
	public static final short DQT = (short)0xFFDB; // DQT Define Quantization Table
	public static final short APP13 = (short)0xFFED; // APP13 Adobe application block
	public static final short SOS = (short)0xFFDA; // Start Of Scan.
	public static final short COM = (short)0xFFFE;
	public static final int SOI_U = 0xD8; // SOI Start of Image
	public static final int APP0_U = 0xE0; // APP0 JFIF
	public static final int APP1_U = 0xE1; // APP1 EXIF
	public static final int DHT_U = 0xC4; // Define Huffman Table
	public static final int DQT_U = 0xDB;// DQT Define Quantification Table
	public static final int SOS_U = 0xDA; // Start Of Scan.

	public static final int EOI_U = 0xD9; // EOI End Of Image
	public static final int COM_U = 0xFE; // COM Comment
	public static final int SOF0_U = 0xC0; // Start of Frame marker Baseline
	public static final int SOF1_U = 0xC1; // Start of Frame marker Extended Sequential, Huffman
	public static final int SOF2_U = 0xC2; // Start of Frame marker Progressive, Huffman
	public static final int SOF3_U = 0xC3; // Start of Frame marker Lossless, Huffman
	public static final int SOF5_U = 0xC5; // Start of Frame marker Differential sequential, Huffman
	public static final int SOF6_U = 0xC6; // Start of Frame marker Differential Progressive Huffman
	public static final int SOF7_U = 0xC7; // Start of Frame marker Differential Lossless Huffman
	public static final int SOF9_U = 0xC9; // Start of Frame marker Extended Sequential, arithmetic
	public static final int SOF10_U = 0xCA; // Start of Frame marker Progressive, arithmetic
	public static final int SOF11_U = 0xCB; // Start of Frame marker Lossless, arithmetic
	public static final int SOF13_U = 0xCD; // Start of Frame marker Differential sequential, arithmetic
	public static final int SOF14_U = 0xCE; // Start of Frame marker Differential Progressive arithmetic
	public static final int SOF15_U = 0xCF; // Start of Frame marker Differential Lossless arithmetic
	public static final int APP13_U = 0xED;// APP13 Adobe application block

	public static final short SOI = (short)0xFFD8; // SOI Start of Image
	public static final short APP1 = (short)0xFFE1; // APP1 EXIF
	public static final short APP0 = (short)0xFFE0; // APP0 JFIF
	/**
	 * APP0 segment prefix. The two bytes after the marker are a big-endian length that counts
	 * itself and every byte after it: 16 here. Adding or removing bytes means updating that
	 * length.
	 */
	public static final byte[] jfifHeader = new byte[]{
			(byte)0xFF, (byte)0xE0,
			0x00, 0x10, 0x4A, 0x46, 0x49, 0x46, 0x00,
			0x01, 0x01, 0x01,
			0x01, 0x2C, 0x01, 0x2C, 0x00, 0x00};

	/**
	 * The short is sign-extended to int, but masking with 0xfff0 drops the extra high bits, so
	 * every 0xFFC0..0xFFCF marker compares equal to 0xffc0. DHT, JPG and DAC share that range and
	 * are not frames. For example, 0xFFC2 passes and 0xFFC4 does not.
	 */
	public static final boolean isStartOfFrame(short markerCode) {
		return (markerCode & 0xfff0) == 0xffc0 && markerCode != DHT && markerCode != JPG && markerCode != DAC;
	}
}
