/*
 * Keeps a map of EXIF tags, filled from a JPEG's APP1 Exif segment or set by hand, and rebuilds a
 * JPEG around those tags. Reading walks the JPEG markers to the first Exif APP1. It then parses
 * the TIFF directories there, following the EXIF, GPS and interoperability pointers, and stores
 * each known tag's bytes in big-endian order. Writing reads the source's segments up to the first
 * scan and merges or drops its EXIF. It then serializes the tags with toTiff into one new APP1
 * after SOI and the JFIF header, appends the other kept segments and copies the scan data
 * unchanged. The tag map is the only state, and writing works on a separate merged writer, so the
 * map is left unchanged.
 */
package image.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The EXIF data of a JPEG: {@link #readExif} reads the tags of a JPEG's APP1 "Exif" segment, the
 * tags can be set and deleted, and {@link #writeExif} / {@link #writeExifOverride} copy a JPEG
 * stream with these tags as its EXIF segment. Only the tags of {@link ExifTag} are kept; values
 * are held in big-endian byte order, the order they are written in.
 */
public class ExifWriter {

	/** The image file directories; the options of {@link #readExif} hold one bit for each. */
	public enum Ifd {
		/**
		 * Declaration order matters: ordinal() gives each directory its bit and its key in
		 * ExifTag.find, and toTiff lays directories out in this order.
		 */
		IFD_0, EXIF, GPS, INTEROPERABILITY;

		/**
		 * One bit per directory: IFD_0 is 1, EXIF 2, GPS 4 and INTEROPERABILITY 8, so the value 63
		 * that write passes selects all four.
		 */
		final int bit = 1 << ordinal();
	}

	public static final short TYPE_BYTE = 1, TYPE_ASCII = 2, TYPE_SHORT = 3, TYPE_LONG = 4, TYPE_RATIONAL = 5,
			TYPE_UNDEFINED = 7, TYPE_SLONG = 9, TYPE_SRATIONAL = 10;

	/** Bytes per value of each TIFF type, and the size of the unit whose byte order is swapped. */
	private static final int[] TYPE_SIZE = {0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8};
	/**
	 * UNIT_SIZE differs from TYPE_SIZE for the rational types 5 and 10: each 8-byte value is two
	 * 4-byte numbers, so readIfd reverses the numerator and the denominator separately, not all 8
	 * bytes at once.
	 */
	private static final int[] UNIT_SIZE = {0, 1, 1, 2, 4, 4, 1, 1, 2, 4, 4, 4, 8};

	/**
	 * Ids of the entries that hold a sub-directory offset; readIfd follows them instead of storing
	 * them, and toTiff creates them again through pointer.
	 */
	private static final int EXIF_POINTER = 0x8769, GPS_POINTER = 0x8825, INTEROPERABILITY_POINTER = 0xA005;
	/**
	 * The six bytes that open an Exif APP1 segment before its TIFF header; isExif matches them and
	 * write puts them back.
	 */
	private static final byte[] EXIF_HEADER = {'E', 'x', 'i', 'f', 0, 0};

	public enum ExifTag {
		IMAGE_DESCRIPTION(Ifd.IFD_0, 0x010E, TYPE_ASCII),
		MAKE(Ifd.IFD_0, 0x010F, TYPE_ASCII),
		MODEL(Ifd.IFD_0, 0x0110, TYPE_ASCII),
		ORIENTATION(Ifd.IFD_0, 0x0112, TYPE_SHORT),
		X_RESOLUTION(Ifd.IFD_0, 0x011A, TYPE_RATIONAL),
		Y_RESOLUTION(Ifd.IFD_0, 0x011B, TYPE_RATIONAL),
		RESOLUTION_UNIT(Ifd.IFD_0, 0x0128, TYPE_SHORT),
		TRANSFER_FUNCTION(Ifd.IFD_0, 0x012D, TYPE_SHORT),
		SOFTWARE(Ifd.IFD_0, 0x0131, TYPE_ASCII),
		DATE_TIME(Ifd.IFD_0, 0x0132, TYPE_ASCII),
		ARTIST(Ifd.IFD_0, 0x013B, TYPE_ASCII),
		WHITE_POINT(Ifd.IFD_0, 0x013E, TYPE_RATIONAL),
		PRIMARY_CHROMATICITIES(Ifd.IFD_0, 0x013F, TYPE_RATIONAL),
		Y_CB_CR_COEFFICIENTS(Ifd.IFD_0, 0x0211, TYPE_RATIONAL),
		Y_CB_CR_SUB_SAMPLING(Ifd.IFD_0, 0x0212, TYPE_SHORT),
		Y_CB_CR_POSITIONING(Ifd.IFD_0, 0x0213, TYPE_SHORT),
		REFERENCE_BLACK_WHITE(Ifd.IFD_0, 0x0214, TYPE_RATIONAL),
		COPYRIGHT(Ifd.IFD_0, 0x8298, TYPE_ASCII),

		EXPOSURE_TIME(Ifd.EXIF, 0x829A, TYPE_RATIONAL),
		F_NUMBER(Ifd.EXIF, 0x829D, TYPE_RATIONAL),
		EXPOSURE_PROGRAM(Ifd.EXIF, 0x8822, TYPE_SHORT),
		SPECTRAL_SENSITIVITY(Ifd.EXIF, 0x8824, TYPE_ASCII),
		ISO_SPEED_RATINGS(Ifd.EXIF, 0x8827, TYPE_SHORT),
		OECF(Ifd.EXIF, 0x8828, TYPE_UNDEFINED),
		EXIF_VERSION(Ifd.EXIF, 0x9000, TYPE_UNDEFINED),
		DATE_TIME_ORIGINAL(Ifd.EXIF, 0x9003, TYPE_ASCII),
		DATE_TIME_DIGITIZED(Ifd.EXIF, 0x9004, TYPE_ASCII),
		OFFSET_TIME(Ifd.EXIF, 0x9010, TYPE_ASCII),
		OFFSET_TIME_ORIGINAL(Ifd.EXIF, 0x9011, TYPE_ASCII),
		OFFSET_TIME_DIGITIZED(Ifd.EXIF, 0x9012, TYPE_ASCII),
		COMPONENTS_CONFIGURATION(Ifd.EXIF, 0x9101, TYPE_UNDEFINED),
		COMPRESSED_BITS_PER_PIXEL(Ifd.EXIF, 0x9102, TYPE_RATIONAL),
		SHUTTER_SPEED_VALUE(Ifd.EXIF, 0x9201, TYPE_SRATIONAL),
		APERTURE_VALUE(Ifd.EXIF, 0x9202, TYPE_RATIONAL),
		BRIGHTNESS_VALUE(Ifd.EXIF, 0x9203, TYPE_SRATIONAL),
		EXPOSURE_BIAS_VALUE(Ifd.EXIF, 0x9204, TYPE_SRATIONAL),
		MAX_APERTURE_VALUE(Ifd.EXIF, 0x9205, TYPE_RATIONAL),
		SUBJECT_DISTANCE(Ifd.EXIF, 0x9206, TYPE_RATIONAL),
		METERING_MODE(Ifd.EXIF, 0x9207, TYPE_SHORT),
		LIGHT_SOURCE(Ifd.EXIF, 0x9208, TYPE_SHORT),
		FLASH(Ifd.EXIF, 0x9209, TYPE_SHORT),
		FOCAL_LENGTH(Ifd.EXIF, 0x920A, TYPE_RATIONAL),
		SUBJECT_AREA(Ifd.EXIF, 0x9214, TYPE_SHORT),
		MAKER_NOTE(Ifd.EXIF, 0x927C, TYPE_UNDEFINED),
		USER_COMMENT(Ifd.EXIF, 0x9286, TYPE_UNDEFINED),
		SUB_SEC_TIME(Ifd.EXIF, 0x9290, TYPE_ASCII),
		SUB_SEC_TIME_ORIGINAL(Ifd.EXIF, 0x9291, TYPE_ASCII),
		SUB_SEC_TIME_DIGITIZED(Ifd.EXIF, 0x9292, TYPE_ASCII),
		FLASHPIX_VERSION(Ifd.EXIF, 0xA000, TYPE_UNDEFINED),
		COLOR_SPACE(Ifd.EXIF, 0xA001, TYPE_SHORT),
		PIXEL_X_DIMENSION(Ifd.EXIF, 0xA002, TYPE_LONG),
		PIXEL_Y_DIMENSION(Ifd.EXIF, 0xA003, TYPE_LONG),
		RELATED_SOUND_FILE(Ifd.EXIF, 0xA004, TYPE_ASCII),
		FLASH_ENERGY(Ifd.EXIF, 0xA20B, TYPE_RATIONAL),
		SPATIAL_FREQUENCY_RESPONSE(Ifd.EXIF, 0xA20C, TYPE_UNDEFINED),
		FOCAL_PLANE_X_RESOLUTION(Ifd.EXIF, 0xA20E, TYPE_RATIONAL),
		FOCAL_PLANE_Y_RESOLUTION(Ifd.EXIF, 0xA20F, TYPE_RATIONAL),
		FOCAL_PLANE_RESOLUTION_UNIT(Ifd.EXIF, 0xA210, TYPE_SHORT),
		SUBJECT_LOCATION(Ifd.EXIF, 0xA214, TYPE_SHORT),
		EXPOSURE_INDEX(Ifd.EXIF, 0xA215, TYPE_RATIONAL),
		SENSING_METHOD(Ifd.EXIF, 0xA217, TYPE_SHORT),
		FILE_SOURCE(Ifd.EXIF, 0xA300, TYPE_UNDEFINED),
		SCENE_TYPE(Ifd.EXIF, 0xA301, TYPE_UNDEFINED),
		CFA_PATTERN(Ifd.EXIF, 0xA302, TYPE_UNDEFINED),
		CUSTOM_RENDERED(Ifd.EXIF, 0xA401, TYPE_SHORT),
		EXPOSURE_MODE(Ifd.EXIF, 0xA402, TYPE_SHORT),
		WHITE_BALANCE(Ifd.EXIF, 0xA403, TYPE_SHORT),
		DIGITAL_ZOOM_RATIO(Ifd.EXIF, 0xA404, TYPE_RATIONAL),
		FOCAL_LENGTH_IN_35MM_FILM(Ifd.EXIF, 0xA405, TYPE_SHORT),
		SCENE_CAPTURE_TYPE(Ifd.EXIF, 0xA406, TYPE_SHORT),
		GAIN_CONTROL(Ifd.EXIF, 0xA407, TYPE_SHORT),
		CONTRAST(Ifd.EXIF, 0xA408, TYPE_SHORT),
		SATURATION(Ifd.EXIF, 0xA409, TYPE_SHORT),
		SHARPNESS(Ifd.EXIF, 0xA40A, TYPE_SHORT),
		DEVICE_SETTING_DESCRIPTION(Ifd.EXIF, 0xA40B, TYPE_UNDEFINED),
		SUBJECT_DISTANCE_RANGE(Ifd.EXIF, 0xA40C, TYPE_SHORT),
		IMAGE_UNIQUE_ID(Ifd.EXIF, 0xA420, TYPE_ASCII),
		CAMERA_OWNER_NAME(Ifd.EXIF, 0xA430, TYPE_ASCII),
		BODY_SERIAL_NUMBER(Ifd.EXIF, 0xA431, TYPE_ASCII),
		LENS_SPECIFICATION(Ifd.EXIF, 0xA432, TYPE_RATIONAL),
		LENS_MAKE(Ifd.EXIF, 0xA433, TYPE_ASCII),
		LENS_MODEL(Ifd.EXIF, 0xA434, TYPE_ASCII),

		GPS_VERSION_ID(Ifd.GPS, 0x0000, TYPE_BYTE),
		GPS_LATITUDE_REF(Ifd.GPS, 0x0001, TYPE_ASCII),
		GPS_LATITUDE(Ifd.GPS, 0x0002, TYPE_RATIONAL),
		GPS_LONGITUDE_REF(Ifd.GPS, 0x0003, TYPE_ASCII),
		GPS_LONGITUDE(Ifd.GPS, 0x0004, TYPE_RATIONAL),
		GPS_ALTITUDE_REF(Ifd.GPS, 0x0005, TYPE_BYTE),
		GPS_ALTITUDE(Ifd.GPS, 0x0006, TYPE_RATIONAL),
		GPS_TIME_STAMP(Ifd.GPS, 0x0007, TYPE_RATIONAL),
		GPS_SATELLITES(Ifd.GPS, 0x0008, TYPE_ASCII),
		GPS_STATUS(Ifd.GPS, 0x0009, TYPE_ASCII),
		GPS_MEASURE_MODE(Ifd.GPS, 0x000A, TYPE_ASCII),
		GPS_DOP(Ifd.GPS, 0x000B, TYPE_RATIONAL),
		GPS_SPEED_REF(Ifd.GPS, 0x000C, TYPE_ASCII),
		GPS_SPEED(Ifd.GPS, 0x000D, TYPE_RATIONAL),
		GPS_TRACK_REF(Ifd.GPS, 0x000E, TYPE_ASCII),
		GPS_TRACK(Ifd.GPS, 0x000F, TYPE_RATIONAL),
		GPS_IMG_DIRECTION_REF(Ifd.GPS, 0x0010, TYPE_ASCII),
		GPS_IMG_DIRECTION(Ifd.GPS, 0x0011, TYPE_RATIONAL),
		GPS_MAP_DATUM(Ifd.GPS, 0x0012, TYPE_ASCII),
		GPS_DEST_LATITUDE_REF(Ifd.GPS, 0x0013, TYPE_ASCII),
		GPS_DEST_LATITUDE(Ifd.GPS, 0x0014, TYPE_RATIONAL),
		GPS_DEST_LONGITUDE_REF(Ifd.GPS, 0x0015, TYPE_ASCII),
		GPS_DEST_LONGITUDE(Ifd.GPS, 0x0016, TYPE_RATIONAL),
		GPS_DEST_BEARING_REF(Ifd.GPS, 0x0017, TYPE_ASCII),
		GPS_DEST_BEARING(Ifd.GPS, 0x0018, TYPE_RATIONAL),
		GPS_DEST_DISTANCE_REF(Ifd.GPS, 0x0019, TYPE_ASCII),
		GPS_DEST_DISTANCE(Ifd.GPS, 0x001A, TYPE_RATIONAL),
		GPS_PROCESSING_METHOD(Ifd.GPS, 0x001B, TYPE_UNDEFINED),
		GPS_AREA_INFORMATION(Ifd.GPS, 0x001C, TYPE_UNDEFINED),
		GPS_DATE_STAMP(Ifd.GPS, 0x001D, TYPE_ASCII),
		GPS_DIFFERENTIAL(Ifd.GPS, 0x001E, TYPE_SHORT),

		INTEROPERABILITY_INDEX(Ifd.INTEROPERABILITY, 0x0001, TYPE_ASCII);

		public final Ifd ifd;
		public final int id;
		/** The type a value set with {@link #setTagValue} is written as. */
		public final short type;

		ExifTag(Ifd ifd, int id, short type) {
			this.ifd = ifd;
			this.id = id;
			this.type = type;
		}

		private static final Map<Integer, ExifTag> byKey = new HashMap<>();

		static {
			for (ExifTag tag : values()) byKey.put(key(tag.ifd, tag.id), tag);
		}

		private static int key(Ifd ifd, int id) {
			// Ids fit in 16 bits, so shifting the ordinal above them keeps keys distinct: GPS
			// (ordinal 2) with 0x0001 gives 0x20001, and INTEROPERABILITY (ordinal 3) with 0x0001
			// gives 0x30001.
			return ifd.ordinal() << 16 | id;
		}

		/**
		 * Returns null for any id not listed here; readIfd then skips the entry.
		 */
		static ExifTag find(Ifd ifd, int id) {
			return byKey.get(key(ifd, id));
		}
	}

	/** One tag with its TIFF type, value count and value bytes (big-endian). */
	public static class Tag {
		public final ExifTag tag;
		public final short type;
		public final int count;
		/**
		 * Big-endian value bytes; with more than four of them toTiff stores them after the
		 * directory, otherwise inside the entry itself.
		 */
		final byte[] data;

		public Tag(ExifTag tag, short type, int count, byte[] data) {
			this.tag = tag;
			this.type = type;
			this.count = count;
			this.data = data;
		}
	}

	/**
	 * Keyed by tag, so setting a tag again replaces it; toTiff sorts entries by id, whatever the
	 * insertion order.
	 */
	private final Map<ExifTag, Tag> tags = new LinkedHashMap<>();

	/**
	 * Reads the EXIF tags of the JPEG in {@code inputStream} (up to its first scan), those of the
	 * directories whose {@link Ifd} bit is set in {@code options} (63 reads all). Tags that are
	 * already set are replaced. A stream that is no JPEG, or has no EXIF, gives no tags.
	 */
	public void readExif(InputStream inputStream, int options) throws IOException {
		DataInputStream in = new DataInputStream(inputStream);
		// A stream that does not start with SOI yields no tags and no exception, unlike write,
		// which throws.
		if (in.readUnsignedShort() != (JpegMarker.SOI & 0xFFFF)) return;
		int marker;
		// Stops at the first scan, the end of the image or the end of the stream, so EXIF after
		// SOS is never looked at.
		while ((marker = nextMarker(in)) >= 0 && marker != JpegMarker.SOS_U && marker != JpegMarker.EOI_U) {
			byte[] segment = readSegment(in);
			if (marker == JpegMarker.APP1_U && isExif(segment)) {
				readTiff(segment, options);
				// Only the first Exif APP1 is parsed; the stream is left just behind that segment.
				return;
			}
		}
	}

	public Tag getTag(ExifTag tag) {
		return tags.get(tag);
	}

	/** Sets a tag as it was read from another writer; null (a tag the other did not have) is ignored. */
	public void setTag(Tag tag) {
		if (tag != null) tags.put(tag.tag, tag);
	}

	/**
	 * Sets {@code tag} to {@code value}, written as the tag's type: a String (ASCII), a byte array,
	 * a {@link Rational}, a Number, or an array of Rationals or Numbers.
	 */
	public void setTagValue(ExifTag tag, Object value) throws IOException {
		// count is the TIFF value count: bytes for strings and byte arrays, elements otherwise.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		BigEndianOutputStream out = new BigEndianOutputStream(bytes);
		int count;
		if (value instanceof String) {
			out.write(((String)value).getBytes(StandardCharsets.US_ASCII));
			out.write(0);
			// The terminating NUL counts, so "abc" gives four bytes and count 4.
			count = bytes.size();
		} else if (value instanceof byte[]) {
			out.write((byte[])value);
			count = bytes.size();
		} else {
			// A single value is treated as an array of one: an Integer 6 for ORIENTATION gives
			// count 1 and the two bytes of a short.
			boolean isArray = value.getClass().isArray();
			count = isArray ? Array.getLength(value) : 1;
			for (int i = 0; i < count; i++) {
				Object element = isArray ? Array.get(value, i) : value;
				// A Rational element is written as a rational, whatever the tag's type.
				if (element instanceof Rational) {
					out.writeRational((Rational)element);
				} else if (!(element instanceof Number)) {
					throw new IllegalArgumentException("No EXIF value: " + element);
				} else if (tag.type == TYPE_SHORT) {
					out.writeShort(((Number)element).shortValue());
				} else if (tag.type == TYPE_LONG || tag.type == TYPE_SLONG) {
					out.writeInt(((Number)element).intValue());
				} else if (tag.type == TYPE_RATIONAL || tag.type == TYPE_SRATIONAL) {
					// Whole numbers become n/1, so 72 for X_RESOLUTION is written as the rational
					// 72/1.
					out.writeRational(new Rational(((Number)element).longValue(), 1));
				} else {
					// Reached for BYTE, ASCII and UNDEFINED tags: one byte per element.
					out.write(((Number)element).byteValue());
				}
			}
		}
		tags.put(tag, new Tag(tag, tag.type, count, bytes.toByteArray()));
	}

	public void deleteTag(ExifTag tag) {
		tags.remove(tag);
	}

	/**
	 * Copies the JPEG of {@code jpegStream} to {@code outputStream} with a JFIF header and these
	 * tags as its EXIF; EXIF tags the stream has itself are kept where this writer has none.
	 */
	public void writeExif(InputStream jpegStream, OutputStream outputStream) throws IOException {
		write(jpegStream, outputStream, false);
	}

	/** Like {@link #writeExif}, but the stream's own EXIF is dropped: only these tags are written. */
	public void writeExifOverride(InputStream jpegStream, OutputStream outputStream) throws IOException {
		write(jpegStream, outputStream, true);
	}

	/**
	 * The segments before the first scan are read and written again, without the stream's JFIF
	 * and EXIF segments; everything from the scan on is copied as it is. A stream that ends
	 * before its scan (a header alone) is written as far as it goes.
	 */
	private void write(InputStream jpegStream, OutputStream outputStream, boolean override) throws IOException {
		DataInputStream in = new DataInputStream(jpegStream);
		// Unlike readExif, a stream without SOI is an error here, since there is nothing to copy.
		if (in.readUnsignedShort() != (JpegMarker.SOI & 0xFFFF)) throw new IOException("Not a JPEG stream");
		ByteArrayOutputStream segments = new ByteArrayOutputStream();
		BigEndianOutputStream segmentsOut = new BigEndianOutputStream(segments);
		// A fresh writer keeps this writer's tags unchanged, and copying them in first makes
		// putIfAbsent below prefer them.
		ExifWriter merged = new ExifWriter();
		merged.tags.putAll(tags);
		int marker;
		while ((marker = nextMarker(in)) >= 0 && marker != JpegMarker.SOS_U && marker != JpegMarker.EOI_U) {
			byte[] segment = readSegment(in);
			// Every Exif APP1 is left out of the output in both modes; tags reach the output only
			// through the new segment.
			if (marker == JpegMarker.APP1_U && isExif(segment)) {
				if (!override) {
					ExifWriter streamExif = new ExifWriter();
					streamExif.readTiff(segment, 63);
					// A tag already set wins; with several Exif segments, the first one seen wins
					// for each tag.
					for (Tag tag : streamExif.tags.values()) merged.tags.putIfAbsent(tag.tag, tag);
				}
			} else if (marker != JpegMarker.APP0_U) {
				segmentsOut.write(0xFF);
				segmentsOut.write(marker);
				// The length field counts itself, so 14 data bytes give a length of 16.
				segmentsOut.writeShort((short)(segment.length + 2));
				segmentsOut.write(segment);
			}
		}
		BigEndianOutputStream out = new BigEndianOutputStream(outputStream);
		out.writeShort(JpegMarker.SOI);
		// Output order: SOI, JFIF header, the new Exif APP1, the buffered segments, then the scan.
		out.write(JpegMarker.jfifHeader);
		// With no tags, no Exif segment is written at all.
		byte[] tiff = merged.tags.isEmpty() ? null : merged.toTiff();
		// A segment holds at most 65535 bytes with its length field; larger EXIF is left out.
		if (tiff != null && tiff.length + EXIF_HEADER.length + 2 <= 0xFFFF) {
			out.writeShort(JpegMarker.APP1);
			// Length is the TIFF bytes plus six header bytes plus its own two, so a 100-byte TIFF
			// gives 108.
			out.writeShort((short)(tiff.length + EXIF_HEADER.length + 2));
			out.write(EXIF_HEADER);
			out.write(tiff);
		}
		segments.writeTo(out);
		// Here marker is SOS or EOI unless the stream ended. Its 0xFF prefix was consumed by
		// nextMarker, so both bytes are written back before the rest is copied as it is.
		if (marker >= 0) {
			out.write(0xFF);
			out.write(marker);
			StreamCopier.copy(in, out);
		}
		// The output stream is flushed but not closed.
		out.flush();
	}

	/** The code of the next marker, or -1 at the end of the stream. */
	private static int nextMarker(DataInputStream in) throws IOException {
		// Skips bytes up to an 0xFF, then any repeated 0xFF fill bytes; for the bytes 00 FF FF E1
		// the result is 0xE1.
		int read;
		do {
			read = in.read();
		} while (read >= 0 && read != 0xFF);
		while (read == 0xFF) read = in.read();
		return read;
	}

	private static byte[] readSegment(DataInputStream in) throws IOException {
		// The stored length includes its own two bytes: 2 means an empty segment and anything
		// below 2 is rejected. A stream that ends early makes readFully throw.
		int length = in.readUnsignedShort() - 2;
		if (length < 0) throw new IOException("Broken JPEG segment");
		byte[] segment = new byte[length];
		in.readFully(segment);
		return segment;
	}

	private static boolean isExif(byte[] segment) {
		// After the six header bytes the segment must also hold the 8-byte TIFF header, which
		// readTiff reads without bounds checks.
		if (segment.length < EXIF_HEADER.length + 8) return false;
		for (int i = 0; i < EXIF_HEADER.length; i++) {
			if (segment[i] != EXIF_HEADER[i]) return false;
		}
		return true;
	}

	/** Reads the TIFF structure that follows the "Exif" header in an APP1 segment. */
	private void readTiff(byte[] segment, int options) {
		// slice puts the byte-order mark at index 0, because TIFF offsets count from there; the
		// slice starts big-endian.
		ByteBuffer tiff = ByteBuffer.wrap(segment, EXIF_HEADER.length, segment.length - EXIF_HEADER.length).slice();
		// II switches to little-endian, MM keeps big-endian, and anything else yields no tags.
		if (tiff.get(0) == 'I' && tiff.get(1) == 'I') {
			tiff.order(ByteOrder.LITTLE_ENDIAN);
		} else if (tiff.get(0) != 'M' || tiff.get(1) != 'M') {
			return;
		}
		// The value 42 must follow the byte-order mark; getShort already reads it in the chosen
		// order.
		if (tiff.getShort(2) != 42) return;
		// The four bytes at offset 4 give where IFD0 starts.
		readIfd(tiff, tiff.getInt(4), Ifd.IFD_0, options);
	}

	/** Entries or values that lie outside the segment are skipped. */
	private void readIfd(ByteBuffer tiff, int offset, Ifd ifd, int options) {
		// An offset below 8 would fall inside the TIFF header. getInt is signed, so offsets above
		// 2^31 arrive negative and are rejected too.
		if (offset < 8 || offset + 2 > tiff.limit()) return;
		int entryCount = tiff.getShort(offset) & 0xFFFF;
		for (int i = 0; i < entryCount; i++) {
			int entry = offset + 2 + 12 * i;
			// Entries are 12 bytes: id, type, count and a 4-byte value or offset. A truncated
			// entry ends the whole directory.
			if (entry + 12 > tiff.limit()) return;
			int id = tiff.getShort(entry) & 0xFFFF;
			int type = tiff.getShort(entry + 2) & 0xFFFF;
			long count = tiff.getInt(entry + 4) & 0xFFFFFFFFL;
			// Pointers are followed whatever options says, so the GPS bit alone still reaches GPS
			// tags through IFD0; only storing checks the bit.
			if (ifd == Ifd.IFD_0 && id == EXIF_POINTER) {
				readIfd(tiff, tiff.getInt(entry + 8), Ifd.EXIF, options);
			} else if (ifd == Ifd.IFD_0 && id == GPS_POINTER) {
				readIfd(tiff, tiff.getInt(entry + 8), Ifd.GPS, options);
			} else if (ifd == Ifd.EXIF && id == INTEROPERABILITY_POINTER) {
				readIfd(tiff, tiff.getInt(entry + 8), Ifd.INTEROPERABILITY, options);
			} else {
				ExifTag tag = ExifTag.find(ifd, id);
				// Skipped are ids not in ExifTag, directories not selected, and type codes that
				// have no size in TYPE_SIZE.
				if (tag == null || (options & ifd.bit) == 0 || type < 1 || type >= TYPE_SIZE.length) continue;
				long size = count * TYPE_SIZE[type];
				// Values of up to four bytes sit in the entry itself; larger ones lie at the
				// offset the entry holds.
				long position = size <= 4 ? entry + 8 : tiff.getInt(entry + 8) & 0xFFFFFFFFL;
				// A value reaching past the segment skips just this entry; the check also keeps
				// size small enough for the int cast below.
				if (position + size > tiff.limit()) continue;
				byte[] data = new byte[(int)size];
				int unit = UNIT_SIZE[type];
				for (int b = 0; b < size; b++) {
					// Each unit is put into big-endian order.
					int source = tiff.order() == ByteOrder.BIG_ENDIAN ? b : b - b % unit + unit - 1 - b % unit;
					data[b] = tiff.get((int)position + source);
				}
				// The stream's own type and count are kept, not ExifTag.type.
				tags.put(tag, new Tag(tag, (short)type, (int)count, data));
			}
		}
	}

	/**
	 * The tags as a big-endian TIFF structure: IFD0, then the EXIF, GPS and interoperability
	 * directories that have tags, each followed by its values longer than four bytes.
	 */
	private byte[] toTiff() throws IOException {
		// One id-sorted map per directory, since entries appear in ascending id order within a
		// directory.
		Map<Ifd, TreeMap<Integer, Tag>> directories = new EnumMap<>(Ifd.class);
		for (Ifd ifd : Ifd.values()) directories.put(ifd, new TreeMap<>());
		for (Tag tag : tags.values()) directories.get(tag.tag.ifd).put(tag.tag.id, tag);
		Map<Ifd, Tag> pointers = new EnumMap<>(Ifd.class);
		// Interoperability comes first because its pointer goes into EXIF: interoperability tags
		// alone make EXIF non-empty, which then gets its own pointer in IFD0.
		if (!directories.get(Ifd.INTEROPERABILITY).isEmpty()) {
			pointers.put(Ifd.INTEROPERABILITY, pointer(directories.get(Ifd.EXIF), INTEROPERABILITY_POINTER));
		}
		if (!directories.get(Ifd.EXIF).isEmpty()) pointers.put(Ifd.EXIF, pointer(directories.get(Ifd.IFD_0), EXIF_POINTER));
		// Every EXIF or GPS tag adds a pointer to IFD0, so IFD0 is never empty here and always
		// starts at offset 8.
		if (!directories.get(Ifd.GPS).isEmpty()) pointers.put(Ifd.GPS, pointer(directories.get(Ifd.IFD_0), GPS_POINTER));

		Map<Ifd, Integer> offsets = new EnumMap<>(Ifd.class);
		// Offsets follow the 8-byte header: IFD0 with 3 entries and one 10-byte value takes 2 + 36
		// + 4 + 10 = 52 bytes, so the next directory starts at 60.
		int offset = 8;
		for (Ifd ifd : Ifd.values()) {
			TreeMap<Integer, Tag> entries = directories.get(ifd);
			if (entries.isEmpty()) continue;
			offsets.put(ifd, offset);
			offset += 2 + 12 * entries.size() + 4;
			for (Tag tag : entries.values()) {
				// Values over four bytes are padded to an even length, so a 7-byte string takes 8.
				if (tag.data.length > 4) offset += tag.data.length + tag.data.length % 2;
			}
		}
		for (Map.Entry<Ifd, Tag> pointer : pointers.entrySet()) {
			// The pointer data arrays are the ones held in directories, so filling them here
			// changes what is written below; ByteBuffer writes big-endian by default.
			ByteBuffer.wrap(pointer.getValue().data).putInt(offsets.get(pointer.getKey()));
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream(offset);
		BigEndianOutputStream out = new BigEndianOutputStream(bytes);
		out.write('M');
		out.write('M');
		out.writeShort((short)42);
		out.writeInt(8);
		// EnumMap iterates in Ifd order, the order the offsets were computed in, so each directory
		// lands at its offset.
		for (Map.Entry<Ifd, Integer> directory : offsets.entrySet()) {
			TreeMap<Integer, Tag> entries = directories.get(directory.getKey());
			// This directory's values start after its count, its entries and the 4-byte
			// next-directory link.
			int valueOffset = directory.getValue() + 2 + 12 * entries.size() + 4;
			out.writeShort((short)entries.size());
			for (Map.Entry<Integer, Tag> entry : entries.entrySet()) {
				Tag tag = entry.getValue();
				out.writeShort(entry.getKey().shortValue());
				out.writeShort(tag.type);
				out.writeInt(tag.count);
				if (tag.data.length > 4) {
					out.writeInt(valueOffset);
					// Must advance exactly as in the layout pass, padding included, or later
					// offsets would point at the wrong bytes.
					valueOffset += tag.data.length + tag.data.length % 2;
				} else {
					out.write(tag.data);
					// Short values are left-aligned and zero-filled to the 4-byte field, so a
					// SHORT 6 becomes 00 06 00 00.
					out.write(new byte[4 - tag.data.length]);
				}
			}
			// A zero link: no directory follows in the chain, after IFD0 as after the others.
			out.writeInt(0);
			for (Tag tag : entries.values()) {
				if (tag.data.length > 4) {
					out.write(tag.data);
					// The pad byte that matches the even-length rounding of the offsets.
					if (tag.data.length % 2 != 0) out.write(0);
				}
			}
		}
		return bytes.toByteArray();
	}

	/** Puts a directory pointer (a LONG offset, filled in later) into {@code directory}. */
	private static Tag pointer(TreeMap<Integer, Tag> directory, int id) {
		// The ExifTag is null because pointer entries belong to no ExifTag; toTiff writes the map
		// key as the id, with this type, count and data.
		Tag tag = new Tag(null, TYPE_LONG, 1, new byte[4]);
		directory.put(id, tag);
		return tag;
	}
}
