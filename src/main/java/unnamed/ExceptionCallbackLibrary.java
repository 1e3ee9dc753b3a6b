/*
 * Dispatches one action chosen by kind, casting the shared receiver and argument fields to the
 * types that case expects. The cases are unrelated: photo actions (place search sheet, OCR text
 * merged into the title, account e-mail request), a regex search, a walk over a hashed set's
 * slots, building alternative-name maps and enum descriptors for serialization, decoding an
 * animated image, and finding a value in a composition's slot table. Each case reads only receiver
 * and argument and hands its result back through the return value. Neither field is checked before
 * the cast, so a kind paired with the wrong receiver or argument type fails with
 * ClassCastException.
 */
package unnamed;

// Library code that R8 had merged into the app's ExceptionCallback (compose, gson, kotlinx.serialization,
// support chat cards, image decoders, coroutine error handling): ExceptionCallback keeps the app's ids; these use
// classes that exist nowhere in the tree, so this file is left out of the build. Also app ids whose
// callers and classes are lost (8 delete request, 11 OCR apply, 14 place autotag).

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.R;
import io.intercom.android.sdk.blocks.ConversationRatingCard;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import kotlinx.serialization.json.internal.JsonException;
import org.json.JSONObject;

final class ExceptionCallbackLibrary {
    public final void run() {
        switch (this.kind) {
                case 14: {
                    SinglePhotoActivity singlePhotoActivity = (SinglePhotoActivity)receiver;
                    String placeQuery = (String)argument;
                    EventLogger.logEvent("METADATA_PHOTO_AUTOTAG_PLACE_OK");
                    // The sheet opens already filled with the query taken from argument, and its
                    // finish listener is registered before it is shown.
                    PlaceSearchFragment placeSearchFragment = new PlaceSearchFragment(singlePhotoActivity, placeQuery);
                    placeSearchFragment.onFinishListener = new ActivityCallback(singlePhotoActivity, 7);
                    placeSearchFragment.showSheet(singlePhotoActivity.getSupportFragmentManager(), "PLACE_FRAGMENT");
                    return null;
                }
                case 11: {
                    OcrResultDialog dialog = (OcrResultDialog)receiver;
                    CheckListView checkListView = (CheckListView)argument;
                    EventLogger.logValue(checkListView.getCheckedTexts().size(), "OCR_APPLY");
                    SinglePhotoActivity singlePhotoActivity = (SinglePhotoActivity)(Activity)dialog.activity;
                    ArrayList<String> checkedTexts = checkListView.getCheckedTexts();
                    // The new title starts from the stored title, if any; each checked text is
                    // added only if it is not already a substring of the text built so far.
                    // Example: title "Beach 1980", checked ["Beach", "Mom"] gives "Beach 1980
                    // Mom"; with no title, ["A", "B"] gives "A B".
                    StringBuilder builder = new StringBuilder();
                    String title = InfoUtils.getTitle(singlePhotoActivity.currentQuad.getInfo());
                    if (title != null) {
                        builder.append(title);
                    }
                    for (String text : checkedTexts) {
                        if (builder.toString().contains(text)) continue;
                        if (!builder.toString().isEmpty()) {
                            builder.append(" ");
                        }
                        builder.append(text);
                    }
                    singlePhotoActivity.descriptionInput.setText(builder);
                    // The info entry is updated before the whole quads list is written back to the
                    // quads file, so the new title is saved along with the rest.
                    singlePhotoActivity.currentQuad.getInfo().put("Title", builder.toString());
                    QuadRecord.writeQuads(singlePhotoActivity.currentQuad.getQuadsFile(), singlePhotoActivity.quads);
                    singlePhotoActivity.descriptionInput.requestFocus();
                    return null;
                }
                case 8: {
                    Fragment fragment = (HelpSupportFragment)receiver;
                    // The address typed into the help screen's edit field is sent as a
                    // DELETE_REQUEST login request and is not trimmed first.
                    String text = String.valueOf(((AppCompatEditText)((FieldBinding)((ProgressCallback)argument).binding).editText).getText());
                    AccountView.loginWithEmail(fragment.requireActivity(), new TaskRunner4(7, fragment), null, text, "DELETE_REQUEST", false, true);
                    return unit;
                }
                case 13: {
                    RegexPattern regex = (RegexPattern)receiver;
                    SpannableStringBuilder input = (SpannableStringBuilder)argument;
                    Matcher matcher = regex.pattern.matcher(input);
                    // find(0) resets the matcher and searches from the start of the input, so
                    // earlier matches make no difference; null means there was no match.
                    return matcher.find(0) ? new RegexMatch(matcher, input) : null;
                }
                case 12: {
                    HashedSet set = (HashedSet)receiver;
                    ElementSink sink = (ElementSink)argument;
                    Object[] elements = set.elements;
                    long[] metadata = set.metadata;
                    // Each metadata long packs the state bytes of eight slots; a table with fewer
                    // than two words holds nothing to visit.
                    int lastIndex = metadata.length - 2;
                    if (lastIndex < 0) return unit;
                    int index = 0;
                    // Each metadata byte describes one slot; a value below 0x80 marks an occupied slot.
                    while (true) {
                        long word = metadata[index];
                        // The right-hand constant is 0x8080808080808080 written as a signed long.
                        // A word is skipped when every one of its bytes has its high bit set and
                        // its low bit clear, because then none of its eight bytes marks an
                        // occupied slot.
                        if ((~word << 7 & word & 0x8080808080808080L) != -9187201950435737472L) {
                            // Normally 8, but 7 on the last word: for index 1 and lastIndex 3,
                            // ~(-2) >>> 31 is 0, giving 8; for index 3, ~0 >>> 31 is 1, giving 7.
                            int count = 8 - (~(index - lastIndex) >>> 31);
                            for (int slot = 0; slot < count; slot++) {
                                if ((0xffL & word) < 128L) {
                                    // Slot k of word i is element 8*i + k, so word 2, byte 5 maps
                                    // to element 21.
                                    sink.accept(elements[(index << 3) + slot]);
                                }
                                // Shifting right by one byte brings the next slot's state into the
                                // low byte that the test reads.
                                word >>= 8;
                            }
                            // A count other than 8 happens only on the last word, so the walk ends
                            // there.
                            if (count != 8) {
                                return unit;
                            }
                        }
                        if (index == lastIndex) {
                            return unit;
                        }
                        index++;
                    }
                }
                // Builds a map from each alternative name to the index of its element, in element
                // order. Example: element 0 "id" with names {"ID", "key"} and element 1 with
                // {"key"} throws, because "key" already maps to 0.
                case 10: {
                    SchemaType schemaType = (SchemaType)receiver;
                    SerializerContext serializerContext = (SerializerContext)argument;
                    Map map = new LinkedHashMap<>();
                    FormatConfig config = serializerContext.configuration;
                    SchemaValidator.validate(serializerContext, schemaType);
                    int count = schemaType.elementCount();
                    for (int index = 0; index < count; ++index) {
                        Iterable annotations = (Iterable)schemaType.annotationsAt(index);
                        ArrayList<Object> matching = new ArrayList<>();
                        for (Object annotation : annotations) {
                            if (!(annotation instanceof AlternativeNames)) continue;
                            matching.add(annotation);
                        }
                        // Alternative names count only when exactly one AlternativeNames
                        // annotation is present; with none or with several, the element is
                        // skipped.
                        AlternativeNames alternativeNames = (AlternativeNames)(matching.size() == 1 ? matching.get(0) : null);
                        if (alternativeNames != null) {
                            String[] names = alternativeNames.names();
                            if (names != null) {
                                for (String name : names) {
                                    String kind = ObjectUtils.areEqual(schemaType.kind(), SchemaKinds.ENUM) ? "enum value" : "property";
                                    if (map.containsKey(name)) {
                                        throw new JsonException("The suggested name '" + name + "' for " + kind + " " + schemaType.elementName(index) + " is already one of the names for " + kind + " " + schemaType.elementName(((Number)MapUtils.getValue(name, map)).intValue()) + " in " + schemaType);
                                    }
                                    map.put(name, index);
                                }
                            }
                        }
                    }
                    // With no alternative names at all, the shared EmptyMapping instance is
                    // returned instead of the new map.
                    return map.isEmpty() ? EmptyMapping.INSTANCE : map;
                }
                case 9: {
                    AnimatedImageDecoder decoder = (AnimatedImageDecoder)receiver;
                    DecodeRequest request = (DecodeRequest)argument;
                    ChangeHolder decoderHolder = new ChangeHolder();
                    DecodeSource source = decoder.source;
                    ByteSource bytes = source.source();
                    // Only sources that begin with either GIF signature are wrapped in a
                    // rewriting, buffered stream source; all other sources are decoded as they
                    // are.
                    if (bytes.rangeEquals(0L, ImageSignatures.gif89aSignature) || bytes.rangeEquals(0L, ImageSignatures.gif87aSignature)) {
                        RewritingSource rewritingSource = new RewritingSource(source.source());
                        BufferedByteSource bufferedSource = new BufferedByteSource(rewritingSource);
                        Context context = decoder.options.context;
                        source = new StreamDecodeSource(bufferedSource, new ContextFunction(context, 3), null);
                    }
                    try {
                        return ImageDecoder.decodeDrawable(decoder.toDecoderSource(source), new HeaderDecodedListener(decoderHolder, decoder, request));
                    }
                    finally {
                        // Runs whether decoding succeeded or threw: the decoder is closed if the
                        // holder received one, then the source being decoded is closed.
                        ImageDecoder imageDecoder = (ImageDecoder)decoderHolder.element;
                        if (imageDecoder != null) {
                            imageDecoder.close();
                        }
                        source.close();
                    }
                }
                case 6: {
                    EnumTypeAdapter adapter = (EnumTypeAdapter)receiver;
                    String serialName = (String)argument;
                    Enum[] values = adapter.values;
                    // The descriptor carries the serial name and one element for each entry of the
                    // adapter's values array, added in array order under its name().
                    TypeDescriptor descriptor = new EnumTypeDescriptor(serialName, values.length);
                    for (Enum value : values) {
                        descriptor.addElement(value.name(), false);
                    }
                    return descriptor;
                }
                case 5: {
                    return ConversationRatingCard.a((ConversationRatingCard)receiver, (Context)argument);
                }
                case 4: {
                    CompositionHolder holder = (CompositionHolder)receiver;
                    CompositionState state = holder.composer;
                    SlotStorage slots = state.slots;
                    boolean inspecting = state.inspectionEnabled;
                    Object result = EmptyItems.INSTANCE;
                    // With inspection off, the empty items are returned at once and the slot table
                    // is never opened.
                    if (inspecting) {
                        // Find the group node or slot that holds the argument, directly or wrapped.
                        SlotLocation location = null;
                        SlotCursor cursor = slots.openCursor();
                        try {
                            search:
                            for (int group = 0; group < slots.groupCount; group++) {
                                if (cursor.hasNode(group)) {
                                    Object node = cursor.node(group);
                                    // A value counts as found when it is the argument itself, or a
                                    // ValueWrapper whose value is the argument; both tests compare
                                    // identity, not equals. This break ends the group loop, so a
                                    // match on a node stops the search with no slot index.
                                    if (node == argument || (node instanceof ValueWrapper ? ((ValueWrapper)node).value : null) == argument) {
                                        location = new SlotLocation(group, null);
                                        break;
                                    }
                                }
                                int[] groups = cursor.groups;
                                int start = SlotGroups.slotStart(groups, group);
                                int next = group + 1;
                                // Groups are stored as five ints each: the slots of a group run up
                                // to the start recorded for the next group, or up to the cursor's
                                // slot count for the last group.
                                int count = (next < cursor.groupCount ? groups[next * 5 + 4] : cursor.slotCount) - start;
                                for (int slot = 0; slot < count; slot++) {
                                    Object item = cursor.slot(group, slot);
                                    if (item == argument || (item instanceof ValueWrapper ? ((ValueWrapper)item).value : null) == argument) {
                                        location = new SlotLocation(group, slot);
                                        break search;
                                    }
                                }
                            }
                        }
                        finally {
                            // The cursor is closed even if reading a node or slot throws.
                            cursor.close();
                        }
                        if (location != null) {
                            int group = location.group;
                            Integer slot = location.slot;
                            // Inspection is checked again here; if it is off by now, the result
                            // stays empty but the extra entries are still added below.
                            if (state.inspectionEnabled) {
                                SlotCursor reader = slots.openCursor();
                                try {
                                    result = SlotInspector.collect(reader, group, slot);
                                }
                                finally {
                                    reader.close();
                                }
                            }
                            // The state's extra entries are appended after the collected items,
                            // and only when a location was found.
                            result = CollectionUtils.plus((Collection)result, (Iterable)state.extraEntries());
                        }
                    }
                    return result;
                }
                case 1: {
                    ((CallbackHolder)receiver).callback = (NoArgFunction)argument;
                    return unit;
                }
        }
    }
}
