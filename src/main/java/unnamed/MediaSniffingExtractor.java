/*
 * Extracts a single audio track from a paged packet stream. sniff and read first detect the
 * bitstream type from the leading page and pick a packet reader for it. read then drives that
 * reader as a state machine: state 0 reads header packets and sets up the format and seeker, 1
 * skips to the payload start, 2 seeks or reads payload packets and writes samples, and 3 marks the
 * end. init must be called before read so that output is set. seek clears the page state and
 * either restarts the reader or starts a seek by granule.
 */
package unnamed;

import androidx.media3.common.ParserException;

import java.io.EOFException;
import java.util.Arrays;

public final class MediaSniffingExtractor implements StreamExtractor {
   public PacketStreamReader reader;
   public StreamOutput output;
   public boolean initialized;

   public MediaSniffingExtractor() {
   }

   @Override
   public void release() {
   }

   /**
    * Only a page that populates and whose type has bit 2 set is examined, and at most 8 body bytes
    * are peeked. The checks run in order, each rewinding the scratch cursor because the previous
    * check consumed bytes. A match is stored in reader; returns false when none matches.
    */
   public boolean detectType(StreamInput input) throws ParserException {
      PageHeader header = new PageHeader();
      if (header.populate(input, true) && (header.type & 2) == 2) {
         int length = Math.min(header.bodySize, 8);
         ByteCursor scratch = new ByteCursor(length);
         input.peekFully(scratch.data, 0, length);
         scratch.setPosition(0);
         boolean matches = false;
         // 0x7F marker followed by the "FLAC" signature
         if (scratch.bytesLeft() >= 5 && scratch.readUnsignedByte() == 127 && scratch.readUnsignedInt() == 1179402563L) {
            this.reader = new AudioPacketReader();
            return true;
         } else {
            scratch.setPosition(0);

            try {
               // A ParserException from verification counts as no match, so the signature check
               // still runs.
               matches = HeaderVerifier.verify(1, scratch, true);
            } catch (ParserException e) {
            }

            if (matches) {
               this.reader = new IdentificationPacketReader();
            } else {
               scratch.setPosition(0);
               if (SignaturePacketReader.hasSignature(scratch, SignaturePacketReader.SIGNATURE)) {
                  this.reader = new SignaturePacketReader();
               } else {
                  return false;
               }
            }

            return true;
         }
      } else {
         return false;
      }
   }

   @Override
   public boolean sniff(StreamInput input) {
      boolean detected;
      try {
         detected = this.detectType(input);
      } catch (ParserException e) {
         detected = false;
      }

      return detected;
   }

   @Override
   public int read(StreamInput input, SeekPosition seekPosition) throws ParserException, EOFException {
      Checks.checkNotNull(this.output);
      // With no reader yet, detection runs here; resetPeekPosition afterwards makes reading start
      // again from the bytes that were only peeked.
      if (this.reader == null) {
         if (!this.detectType(input)) {
            throw ParserException.a((String)null, "Failed to determine bitstream type");
         }

         input.resetPeekPosition();
      }

      // One-time setup: one track is declared and the track list closed, then the reader gets the
      // output and track and is reset.
      if (!this.initialized) {
         SampleSink sink = this.output.track(0, 1);
         this.output.endTracks();
         PacketStreamReader target = this.reader;
         target.output = this.output;
         target.trackOutput = sink;
         target.reset(true);
         this.initialized = true;
      }

      PacketStreamReader streamReader = this.reader;
      PacketAssembler packets = streamReader.packets;
      Checks.checkNotNull(streamReader.trackOutput);
      int sdkLevel = PlatformInfo.level;
      int state = streamReader.state;
      // Returns 0 to continue, 1 when seekPosition holds a byte position to jump to, and -1 at the
      // end of input.
      if (state != 0) {
         if (state != 1) {
            if (state != 2) {
               if (state == 3) {
                  return -1;
               }

               // Any state outside 0 to 3 reaches illegalState.
               StateErrors.illegalState();
               return 0;
            }

            // A non-negative result is a byte position to jump to, and -1 means the seek has
            // finished. Values below -1 carry a granule as -(result + 2), so -5 reports granule 3.
            long seekResult = streamReader.seeker.read(input);
            if (seekResult >= 0L) {
               seekPosition.position = seekResult;
               return 1;
            }

            if (seekResult < -1L) {
               streamReader.onSeekEnd(-(seekResult + 2L));
            }

            // The seek map is published once, on the first pass through state 2.
            if (!streamReader.seekMapSet) {
               SeekIndex seekIndex = streamReader.seeker.createSeekMap();
               Checks.checkNotNull(seekIndex);
               streamReader.output.seekMap(seekIndex);
               streamReader.seekMapSet = true;
            }

            // A positive packetLength means the packet left over from header reading is still
            // unconsumed, so it is used before another packet is read.
            if (streamReader.packetLength <= 0L && !packets.readPacket(input)) {
               streamReader.state = 3;
               return -1;
            }

            streamReader.packetLength = 0L;
            ByteCursor packet = packets.packetData;
            long granules = streamReader.preparePayload(packet);
            // A negative granule count writes no sample, but it is still added to currentGranule
            // below.
            if (granules >= 0L) {
               long current = streamReader.currentGranule;
               // Samples are written only once the target granule is reached. timeUs uses the
               // start granule, so 96000 at 48000 Hz gives 2000000 µs. Setting the target to -1
               // afterwards lets later packets through.
               if (current + granules >= streamReader.targetGranule) {
                  long timeUs = current * 1000000L / streamReader.sampleRate;
                  streamReader.trackOutput.sampleData(packet, packet.limit, 0);
                  streamReader.trackOutput.sampleMetadata(timeUs, 1, packet.limit, 0, null);
                  streamReader.targetGranule = -1L;
               }
            }

            streamReader.currentGranule += granules;
            return 0;
         }

         // State 1 skips the bytes before payloadStart, then moves on to payload reading.
         input.skipFully((int)streamReader.payloadStart);
         streamReader.state = 2;
         return 0;
      }

      // read header packets until the reader has all it needs
      ByteCursor packet;
      // While readHeaders returns true it wants more headers, and payloadStart advances past each
      // packet it consumed. The packet that ends the loop is not consumed, so its packetLength
      // stays set and state 2 replays it.
      while (true) {
         boolean read = packets.readPacket(input);
         packet = packets.packetData;
         if (!read) {
            streamReader.state = 3;
            return -1;
         }

         long position = input.getPosition();
         long start = streamReader.payloadStart;
         streamReader.packetLength = position - start;
         if (!streamReader.readHeaders(packet, start, streamReader.setupData)) {
            break;
         }

         streamReader.payloadStart = input.getPosition();
      }

      StreamFormat format = (StreamFormat)streamReader.setupData.format;
      streamReader.sampleRate = format.sampleRate;
      // The format goes to the track only once, even if headers are read again after a reset.
      if (!streamReader.formatSet) {
         streamReader.trackOutput.format(format);
         streamReader.formatSet = true;
      }

      SetupSeeker setupSeeker = (SetupSeeker)streamReader.setupData.seeker;
      // A seeker from the setup data is used first. An unknown length (-1) gets a FixedSeeker.
      // Otherwise a page seeker spans payloadStart to the stream length, sized from the current
      // page and its granule, with bit 4 of the type marking the last page.
      if (setupSeeker != null) {
         streamReader.seeker = setupSeeker;
      } else if (input.getLength() == -1L) {
         streamReader.seeker = new FixedSeeker(12);
      } else {
         PageHeader header = packets.header;
         boolean lastPage = (header.type & 4) != 0;
         streamReader.seeker = new DefaultPageSeeker(streamReader, streamReader.payloadStart, input.getLength(), header.headerSize + header.bodySize, header.granulePosition, lastPage);
      }

      streamReader.state = 2;
      // grow the packet buffer to the largest possible page payload
      byte[] data = packet.data;
      // A buffer of exactly 65025 bytes is kept as is. Any other size is copied to max(65025,
      // limit) bytes, keeping the existing data.
      if (data.length == 65025) {
         return 0;
      }

      packet.resetData(Arrays.copyOf(data, Math.max(65025, packet.limit)), packet.limit);
      return 0;
   }

   @Override
   public void seek(long position, long timeUs) {
      PacketStreamReader streamReader = this.reader;
      if (streamReader != null) {
         PacketAssembler packets = streamReader.packets;
         PageHeader header = packets.header;
         // Clearing the page header and packet assembler means nothing read at the old position
         // carries over after the jump.
         header.type = 0;
         header.granulePosition = 0L;
         header.segmentCount = 0;
         header.headerSize = 0;
         header.bodySize = 0;
         packets.packetData.resetLimit(0);
         packets.segmentIndex = -1;
         packets.populated = false;
         // A seek to 0 resets the reader, passing true only when no seek map has been set yet.
         if (position == 0L) {
            streamReader.reset(streamReader.seekMapSet ^ true);
         } else if (streamReader.state != 0) {
            long granule = streamReader.targetGranule = streamReader.sampleRate * timeUs / 1000000L;
            PageSeeker seeker = streamReader.seeker;
            int sdkLevel = PlatformInfo.level;
            seeker.startSeek(granule);
            streamReader.state = 2;
         }
      }

   }

   @Override
   public void init(StreamOutput output) {
      this.output = output;
   }
}
