/*
 * Holds ASCII tags as byte sequences, each built once from a string literal when the class
 * initializes. They are the GIF87a and GIF89a headers, the RIFF, WEBP and VP8X chunk tags, and the
 * ftyp box name with the msf1, hevc and hevx brand tags. Callers can compare leading file bytes
 * against them to tell image formats apart.
 */
package unnamed;

public abstract class ImageSignatures {
   public static final ByteSequence gif87aSignature;
   public static final ByteSequence gif89aSignature;
   public static final ByteSequence riffSignature;
   public static final ByteSequence webpSignature;
   public static final ByteSequence vp8xSignature;
   public static final ByteSequence ftypSignature;
   public static final ByteSequence msf1Signature;
   public static final ByteSequence hevcSignature;
   public static final ByteSequence hevxSignature;

   static {
      ByteSequence instance = ByteSequence.INSTANCE;
      gif87aSignature = LazyUninitialized.fromString("GIF87a");
      gif89aSignature = LazyUninitialized.fromString("GIF89a");
      riffSignature = LazyUninitialized.fromString("RIFF");
      webpSignature = LazyUninitialized.fromString("WEBP");
      vp8xSignature = LazyUninitialized.fromString("VP8X");
      ftypSignature = LazyUninitialized.fromString("ftyp");
      msf1Signature = LazyUninitialized.fromString("msf1");
      hevcSignature = LazyUninitialized.fromString("hevc");
      hevxSignature = LazyUninitialized.fromString("hevx");
   }
}
