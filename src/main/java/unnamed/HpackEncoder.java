/*
 * Writes header lists in HPACK form to sink while keeping a dynamic table of recently sent
 * headers. The table array fills from its end toward index 0: headIndex is the next free slot, so
 * the newest entry sits at headIndex + 1 and the oldest at the last slot. tableSize tracks the
 * summed hpackSize against maxTableSize. writeHeaders picks an encoding for each header and calls
 * writeInt and writeString for output; insertEntry, which evicts through evictEntries, keeps the
 * table up to date.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class HpackEncoder
{
	
	public final ByteBuffer2 sink;
	public int entryCount;
	public HeaderEntry[] table;
	public int tableSize, smallestSizeUpdate;
	public int maxTableSize;
	public boolean pendingSizeUpdate;
	public int headIndex;
	
	public HpackEncoder(final ByteBuffer2 sink) {
		this.sink = sink;
		smallestSizeUpdate = Integer.MAX_VALUE;
		maxTableSize = 4096;
		table = new HeaderEntry[8];
		// Slot 7 is the last of the eight, so the table starts empty.
		headIndex = 7;
	}
	
	// Writes an integer with the given prefix mask and leading bits
	public final void writeInt(final int n, final int n2, final int n3)
	{
		int n4 = n;
		if (n4 < n2) {
			sink.writeByte(n3 | n4);
		} else {
			sink.writeByte(n2 | n3);
			for (n4 -= n2; n4 >= 128; n4 >>>= 7) {
				sink.writeByte((n4 & 0x7F) | 0x80);
			}
			sink.writeByte(n4);
		}
	}
	
	/**
	 * Evicts the oldest entries from the array's end until n bytes are freed, then shifts the
	 * survivors right over the freed slots; with length 8 and headIndex 4, evicting slot 7 moves
	 * slots 5 and 6 to 6 and 7 and leaves headIndex at 5.
	 */
	public final void evictEntries(int n) {
		if (n <= 0) {
			return;
		}
		int index = table.length - 1;
		int n2 = 0;
		int headIndex;
		while (true) {
			headIndex = this.headIndex;
			if (index < headIndex || n <= 0) {
				break;
			}
			n -= table[index].hpackSize;
			tableSize -= table[index].hpackSize;
			--entryCount;
			++n2;
			--index;
		}
		headIndex++;
		System.arraycopy(table, headIndex, table, headIndex + n2, entryCount);
		final int start = this.headIndex + 1;
		Arrays.fill(table, start, start + n2, null);
		this.headIndex += n2;
	}
	
	public final void insertEntry(final HeaderEntry entry)
	{
		final int c = entry.hpackSize;
		final int maxTableSize = this.maxTableSize;
		// An entry larger than the whole table empties it and is not stored.
		if (c > maxTableSize) {
			ArrayUtils.fill(0, table.length, (Object)null, (Object[])table);
			headIndex = table.length - 1;
			entryCount = 0;
			tableSize = 0;
			return;
		}
		evictEntries(tableSize + c - maxTableSize);
		if (entryCount + 1 > table.length) {
			final HeaderEntry[] array = new HeaderEntry[2 * table.length];
			// Old entries go to the upper half and keep their distance from the end, so indices
			// computed from headIndex stay valid.
			System.arraycopy(table, 0, array, table.length, table.length);
			headIndex = table.length - 1;
			table = array;
		}
		final int headIndex = this.headIndex;
		this.headIndex = headIndex - 1;
		table[headIndex] = entry;
		++entryCount;
		tableSize += c;
	}
	
	public final void writeHeaders(ArrayList list)
	{
		if (pendingSizeUpdate) {
			final int smallestSizeUpdate = this.smallestSizeUpdate;
			if (smallestSizeUpdate < this.maxTableSize) {
				writeInt(smallestSizeUpdate, 31, 32);
			}
			this.pendingSizeUpdate = false;
			this.smallestSizeUpdate = Integer.MAX_VALUE;
			writeInt(this.maxTableSize, 31, 32);
		}
		for (int i = 0, size = list.size(); i < size; ++i) {
			final HeaderEntry entry = (HeaderEntry)list.get(i);
			final ByteSequence name = entry.name.toLowerCaseAscii();
			final ByteSequence value = entry.value;
			final Integer staticIndex = (Integer)HpackStaticTable.NAME_INDEX.get(name);
			int headerIndex;
			int headerNameIndex;
			if (staticIndex != null) {
				int index = staticIndex;
				headerIndex = index + 1;
				// For static indices 2 to 7, the named entry and the one after it are checked for
				// a value match; a name at 0-based 1 whose value matches ENTRIES[2] yields full
				// index 3.
				if (2 <= headerIndex && headerIndex < 8) {
					final HeaderEntry[] staticEntries = HpackStaticTable.ENTRIES;
					if (Intrinsics.areEqual(staticEntries[index].value, value)) {
						headerNameIndex = headerIndex;
					}
					else if (Intrinsics.areEqual(staticEntries[headerIndex].value, value)) {
						index += 2;
						headerNameIndex = headerIndex;
						headerIndex = index;
					}
					else {
						headerNameIndex = headerIndex;
						headerIndex = -1;
					}
				}
				else {
					headerNameIndex = headerIndex;
					headerIndex = -1;
				}
			}
			else {
				headerNameIndex = -1;
				headerIndex = -1;
			}
			if (headerIndex == -1) {
				for (int j = headIndex + 1; j < table.length; ++j) {
					if (Intrinsics.areEqual(table[j].name, name)) {
						if (Intrinsics.areEqual(table[j].value, value)) {
							// Dynamic indices follow the static ones, newest first: the entry at
							// headIndex + 1 gets ENTRIES.length + 1.
							headerIndex = HpackStaticTable.ENTRIES.length + (j - headIndex);
							break;
						}
						if (headerNameIndex == -1) {
							headerNameIndex = j - headIndex + HpackStaticTable.ENTRIES.length;
						}
					}
				}
			}
			if (headerIndex != -1) {
				writeInt(headerIndex, 127, 128);
			}
			else if (headerNameIndex == -1) {
				sink.writeByte(64);
				writeString(name);
				writeString(value);
				insertEntry(entry);
			}
			else {
				final ByteSequence d = HeaderEntry.PSEUDO_PREFIX;
				// Pseudo headers other than the authority are written without indexing
				if (name.rangeEquals(0, d, d.size()) && !Intrinsics.areEqual(HeaderEntry.AUTHORITY, name)) {
					writeInt(headerNameIndex, 15, 0);
					writeString(value);
				}
				else {
					writeInt(headerNameIndex, 63, 64);
					writeString(value);
					insertEntry(entry);
				}
			}
		}
	}
	
	public final void writeString(final ByteSequence data) {
		final int d = data.size();
		long n2 = 0L;
		for (int i = 0; i < d; ++i) {
			n2 += (long)HuffmanTable.CODE_LENGTHS[data.getByte(i) & 0xFF];
		}
		// Use Huffman coding only when it is shorter than the raw bytes
		if ((int)(n2 + 7L >> 3) < data.size()) {
			final ByteBuffer2 byteBuffer2 = new ByteBuffer2();
			final int d2 = data.size();
			int n3 = 0;
			long n4 = 0L;
			for (int j = 0; j < d2; ++j) {
				final int n5 = data.getByte(j) & 0xFF;
				final int n6 = HuffmanTable.CODES[n5];
				final byte n7 = HuffmanTable.CODE_LENGTHS[n5];
				n4 = (n4 << n7 | n6);
				n3 += n7;
				while (n3 >= 8) {
					n3 -= 8;
					byteBuffer2.writeByte((int)(n4 >> n3));
				}
			}
			if (n3 > 0) {
				// Leftover bits are padded with ones; 3 pending bits shift left by 5 and gain
				// 0x1F.
				byteBuffer2.writeByte((int)(n4 << 8 - n3 | 255L >>> n3));
			}
			final ByteSequence n8 = byteBuffer2.readBytes(byteBuffer2.size);
			writeInt(n8.size(), 127, 128);
			sink.write(n8);
		}
		else {
			writeInt(data.size(), 127, 0);
			sink.write(data);
		}
	}
}
