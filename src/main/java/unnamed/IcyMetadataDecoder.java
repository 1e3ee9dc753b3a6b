/*
 * Decodes an ICY metadata block. The buffer is read as UTF-8 text, with ISO-8859-1 tried after a
 * coding error. StreamTitle and StreamUrl are then taken from key='value'; pairs, with keys
 * matched case-insensitively. The decoders are reset and the buffer rewound after each attempt, so
 * both decoders can be reused, and the raw bytes are kept in every result.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IcyMetadataDecoder extends BaseDecoder {
  public static final Pattern METADATA_PATTERN = Pattern.compile("(.+?)='(.*?)';", Pattern.DOTALL);
  public final CharsetDecoder utf8Decoder = Charsets.UTF_8.newDecoder();
  public final CharsetDecoder latin1Decoder = Charsets.ISO_8859_1.newDecoder();

  @Override
  public DecodeResult decode(DecodeContext context, ByteBuffer buf) {
    String metadata = null;
    CharsetDecoder utf8Decoder = this.utf8Decoder;
    CharsetDecoder latin1Decoder = this.latin1Decoder;

    try {
      metadata = utf8Decoder.decode(buf).toString();
    } catch (CharacterCodingException e) {
      utf8Decoder.reset();
      ((Buffer)buf).rewind();

      try {
        metadata = latin1Decoder.decode(buf).toString();
      } catch (CharacterCodingException e1) {
        latin1Decoder.reset();
        ((Buffer)buf).rewind();
      } finally {
        latin1Decoder.reset();
        ((Buffer)buf).rewind();
      }
    } finally {
      utf8Decoder.reset();
      ((Buffer)buf).rewind();
    }

    // After the rewinds the position is 0, so every byte from index 0 up to the limit is copied.
    byte[] rawMetadata = new byte[buf.limit()];
    buf.get(rawMetadata);
    // When neither charset decodes the block, the title and URL are null and only the raw bytes
    // are returned.
    if (metadata == null) {
      return new DecodeResult(new MetadataEntry[]{new IcyMetadata((String)null, (String)null, rawMetadata)});
    } else {
      Matcher matcher = METADATA_PATTERN.matcher(metadata);
      String streamTitle = null;
      String streamUrl = null;

      // Each search resumes at the end of the previous match, and a later duplicate key overwrites
      // an earlier one. DOTALL lets values span newlines. For example, StreamTitle='A -
      // B';StreamUrl='x'; gives the title A - B and the URL x.
      for(int pos = 0; matcher.find(pos); pos = matcher.end()) {
        String curStreamTitle = matcher.group(1);
        String curStreamUrl = matcher.group(2);
        if (curStreamTitle != null) {
          switch (StringUtils.toLowerCase(curStreamTitle)) {
            case "streamtitle" -> streamTitle = curStreamUrl;
            case "streamurl" -> streamUrl = curStreamUrl;
          }
        }
      }

      return new DecodeResult(new MetadataEntry[]{new IcyMetadata(streamTitle, streamUrl, rawMetadata)});
    }
  }
}
