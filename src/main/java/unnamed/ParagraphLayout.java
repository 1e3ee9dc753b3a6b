/*
 * Lays out a list of paragraphs stacked vertically under one set of constraints. For each
 * paragraph it records a ParagraphInfo with its text range, global line range and top and bottom
 * coordinates, then gathers placeholder rectangles in global coordinates. The query methods (line
 * top and bottom, line for a y, offset for a point, range for a rectangle, range rectangles) first
 * find the owning paragraph through SearchUtils over lineInfos. They then ask that paragraph's
 * layout and shift the answer by the paragraph's top and start indices. The paint methods draw
 * each paragraph and move the canvas down by its height, inside one save/restore pair.
 */
package unnamed;


import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.graphics.Matrix;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ParagraphLayout {
    /**
     * ParagraphInfo entries in top-to-bottom order. Layout stops at the first overflowing
     * paragraph, so this list can be shorter than text.paragraphs.
     */
    public final ArrayList lineInfos;
    /**
     * Total lines in the laid-out paragraphs, and the upper bound checked by requireLineIndex.
     */
    public final int lineCount;
    public final boolean hasOverflow;
    public final float totalHeight;
    public final int maxLines;
    /**
     * Placeholder rectangles in global coordinates, padded with nulls so the list is at least as
     * long as text.extra.
     */
    public final ArrayList placeholderRects;
    public final LocalBroadcastManager text;
    public final float width;

    public ParagraphLayout(LocalBroadcastManager multiParagraph, long constraints, int i2, boolean z) {
        float topCoord;
        // Overflow mode handed to every ParagraphStyle: 2 when the flag is set, otherwise 1.
        int overflowMode = z ? 2 : 1;
        this.text = multiParagraph;
        this.maxLines = i2;
        // Only zero minimum width and height are accepted; any other value is passed to
        // Preconditions.fail.
        if (Constraints.getMinWidth(constraints) != 0 || Constraints.getMinHeight(constraints) != 0) {
            Preconditions.fail("Setting Constraints.minWidth and Constraints.minHeight is not supported, these should be the default zero values instead.");
        }
        ArrayList paragraphInfo = new ArrayList();
        ArrayList paragraphList = (ArrayList) multiParagraph.paragraphs;
        int paragraphCount = paragraphList.size();
        // Global index of the first line of the next paragraph, advanced by each paragraph's line
        // count.
        int startLineIndex = 0;
        topCoord = 0.0f;
        int lastLineIndex = 0;
        boolean overflow_ = false;
        for (int index = 0; index < paragraphCount; index++) {
            ParagraphIntrinsicInfo intrinsicInfo = (ParagraphIntrinsicInfo) paragraphList.get(index);
            ParagraphIntrinsics intrinsics = intrinsicInfo.intrinsics;
            int maxWidth = Constraints.getMaxWidth(constraints);
            int maxHeight = Constraints.getMaxHeight(constraints);
            // With bounded height, each paragraph only gets the height left below the paragraphs
            // above it, rounded up and clamped at 0. For example, max 100 with topCoord 40.2
            // leaves 59.
            if (Constraints.hasBoundedHeight(constraints)) {
                maxHeight -= (int) Math.ceil(topCoord);
                if (maxHeight < 0) {
                    maxHeight = 0;
                }
            }
            // The line budget shrinks by the lines already used; for example, maxLines 5 after 3
            // lines passes 2.
            ParagraphStyle paragraph = new ParagraphStyle(intrinsics, this.maxLines - startLineIndex, overflowMode, ConstraintsUtils.create(maxWidth, maxHeight, 5));
            float bottomCoord = paragraph.getHeight() + topCoord;
            // Despite its name, this is the global index one past this paragraph's last line.
            int overflow = paragraph.layout.lineCount + startLineIndex;
            paragraphInfo.add(new ParagraphInfo(paragraph, intrinsicInfo.startIndex, intrinsicInfo.endIndex, startLineIndex, overflow, topCoord, bottomCoord));
            // Stops after this paragraph if it overflowed itself, or if it used exactly the
            // remaining line budget while later paragraphs remain. The paragraph is still kept in
            // the list either way.
            if (paragraph.layout.hasOverflow || (overflow == this.maxLines && index != CollectionUtils2.lastIndex((ArrayList) this.text.paragraphs))) {
                overflow_ = true;
                lastLineIndex = overflow;
                topCoord = bottomCoord;
                break;
            }
            startLineIndex = overflow;
            topCoord = bottomCoord;
            lastLineIndex = startLineIndex;
        }
        // The bottom of the last laid-out paragraph, or 0 when there are no paragraphs.
        this.totalHeight = topCoord;
        this.lineCount = lastLineIndex;
        this.hasOverflow = overflow_;
        this.lineInfos = paragraphInfo;
        this.width = Constraints.getMaxWidth(constraints);
        ArrayList phList = new ArrayList(this.lineInfos.size());
        int lineCount_ = this.lineInfos.size();
        for (int i3 = 0; i3 < lineCount_; i3++) {
            ParagraphInfo li = (ParagraphInfo) this.lineInfos.get(i3);
            List placeholders_ = li.paragraph.placeholders;
            ArrayList list2 = new ArrayList(((Collection) placeholders_).size());
            int size_ = ((Collection) placeholders_).size();
            for (int i4 = 0; i4 < size_; i4++) {
                RectValue placeholder = (RectValue) placeholders_.get(i4);
                // Null placeholders stay null; the others are shifted into global coordinates by
                // this paragraph's info.
                list2.add(placeholder != null ? li.toGlobal(placeholder) : null);
            }
            ListCombiner.appendAll(list2, phList);
        }
        // Pads with nulls so the sizes match. For example, 2 collected rects with 5 entries in
        // text.extra adds 3 nulls.
        if (phList.size() < ((List) this.text.extra).size()) {
            int n = ((List) this.text.extra).size() - phList.size();
            ArrayList list4 = new ArrayList(n);
            for(int i=0; i< n; i++) {
                list4.add(null);
            }
            phList = ListUtils.plus(phList, list4);
        }
        this.placeholderRects = phList;
    }

    /**
     * Paints each paragraph with a color at the current origin, moving the origin down by that
     * paragraph's height after it; restore undoes all the translations.
     */
    public static final void paintLines(ParagraphLayout layout, DrawContext paramCanvas, long textColor, Shadow abstractBrush, DrawStyle abstractPaint, RenderParams params) {
        paramCanvas.save();
        ArrayList list = layout.lineInfos;
        int size = list.size();
        for (int index = 0; index < size; index++) {
            ParagraphInfo info = (ParagraphInfo) list.get(index);
            info.paragraph.paint(paramCanvas, textColor, abstractBrush, abstractPaint, params);
            paramCanvas.translate(0.0F, info.paragraph.getHeight());
        }
        paramCanvas.restore();
    }

    public static final void paintWithBrush(ParagraphLayout layout, DrawContext canvas, BaseBrush brush, float alpha, Shadow shadow, DrawStyle drawStyle, RenderParams params) {
        canvas.save();
        ArrayList<ParagraphInfo> infos = layout.lineInfos;
        // A single paragraph or a solid color brush goes to Painters.paintPlain. Only a
        // ShaderPainter across several paragraphs gets one shader shared by all of them.
        if (infos.size() <= 1 || (brush instanceof SolidColorBrush)) {
            Painters.paintPlain(layout, canvas, brush, alpha, shadow, drawStyle, params);
        } else if (brush instanceof ShaderPainter) {
            int count = infos.size();
            float totalHeight = 0.0F;
            float width = 0.0F;
            // The shader is sized to the whole stacked block: the summed heights by the widest
            // paragraph.
            for (int index = 0; index < count; index++) {
                ParagraphInfo info = infos.get(index);
                totalHeight += info.paragraph.getHeight();
                width = Math.max(width, info.paragraph.getWidth());
            }
            // Packs the width's raw float bits into the high 32 bits and the height's into the low
            // 32 bits.
            long shaderSize = (long) Float.floatToRawIntBits(width) << 32 | (long) Float.floatToRawIntBits(totalHeight) & 0xFFFFFFFFL;
            Shader shader = ((ShaderPainter) brush).createShader(shaderSize);
            Matrix matrixInverse = new android.graphics.Matrix();
            shader.getLocalMatrix(matrixInverse);
            int paragraphCount = infos.size();
            for (int index = 0; index < paragraphCount; index++) {
                ParagraphStyle paragraph = infos.get(index).paragraph;
                paragraph.paintWithBrush(canvas, new ShaderBrush(shader), alpha, shadow, drawStyle, params);
                canvas.translate(0.0F, paragraph.getHeight());
                // setTranslate replaces the whole matrix with an upward shift of this paragraph's
                // height, and that matrix is set on the shader before it is reused for the next
                // paragraph.
                matrixInverse.setTranslate(0.0F, -paragraph.getHeight());
                shader.setLocalMatrix(matrixInverse);
            }
        } else {
            // Any other brush type is handed to ThrowHelpers.unreachable.
            ThrowHelpers.unreachable();
            return;
        }
        canvas.restore();
    }

    public final void getRangeRects(long selection, float[] array) {
        // The start must be a valid character index, while the end may also equal the text length.
        // A ParagraphVisitor built with the array, a counter starting at 0 and an accumulator is
        // then driven over lineInfos by SearchUtils.forEachLine.
        int offsetStart = SelectionChecker.getStart(selection);
        requireOffsetInRange(offsetStart);
        int offsetEnd = SelectionChecker.getEnd(selection);
        requireOffsetInRangeInclusive(offsetEnd);
        Counter lastLineIndex2 = new Counter();
        lastLineIndex2.count = 0;
        Accumulator lineTop2 = new Accumulator();
        ParagraphVisitor visitor = new ParagraphVisitor(selection, array, lastLineIndex2, lineTop2);
        SearchUtils.forEachLine(this.lineInfos, selection, visitor);
    }

    public final float getLineTop(int i) {
        requireLineIndex(i);
        ArrayList infos = this.lineInfos;
        ParagraphInfo info = (ParagraphInfo) infos.get(SearchUtils.findParagraphIndex(i, infos));
        return (info.paragraph.layout.getLineTop(i - info.startLineIndex)) + info.top;
    }

    public final int getLineIndexForY(float v) {
        ArrayList lineInfos_ = this.lineInfos;
        ParagraphInfo info = (ParagraphInfo) lineInfos_.get(SearchUtils.findParagraphIndexForY(lineInfos_, v));
        // A paragraph with an empty text range answers with its startLineIndex without asking its
        // layout.
        if ((info.endIndex - info.startIndex) == 0) {
            return info.startLineIndex;
        } else {
            float localY = v - info.top;
            // y is made local by subtracting top and truncated to int; the layout's topPadding is
            // removed before the line lookup, and startLineIndex makes the result global.
            return info.paragraph.layout.textLayout.getLineForVertical((int) localY - info.paragraph.layout.topPadding) + info.startLineIndex;
        }
    }

    /**
     * Same mapping as getLineTop, but reading the line's bottom.
     */
    public final float getLineBottom(int i) {
        requireLineIndex(i);
        ArrayList infos = this.lineInfos;
        ParagraphInfo info = (ParagraphInfo) infos.get(SearchUtils.findParagraphIndex(i, infos));
        return (info.paragraph.layout.getLineBottom(i - info.startLineIndex)) + info.top;
    }

    public final int getOffsetForPosition(long position) {
        // position holds x's float bits in the high 32 bits and y's in the low 32 bits; y alone
        // picks the paragraph.
        int yBits = (int) (position & 0xFFFFFFFFL);
        float y = Float.intBitsToFloat(yBits);
        ArrayList lineInfos = this.lineInfos;
        ParagraphInfo o = (ParagraphInfo) lineInfos.get(SearchUtils.findParagraphIndexForY(lineInfos, y));
        if ((o.endIndex - o.startIndex) == 0) {
            // An empty paragraph maps any point to its start index.
            return o.startIndex;
        } else {
            float x = Float.intBitsToFloat((int) (position >> 32));
            float localY = Float.intBitsToFloat(yBits) - o.top;
            // pack (x, localY) into a single position value, x in the high bits
            long localPosition = (long) Float.floatToRawIntBits(x) << 32 | Float.floatToRawIntBits(localY) & 0xFFFFFFFFL;
            // Unpacking gives the local y truncated to int, less topPadding, for the line lookup.
            int localYInt = (int) Float.intBitsToFloat((int) (localPosition & 0xFFFFFFFFL));
            int lineIndex = o.paragraph.layout.textLayout.getLineForVertical(localYInt - o.paragraph.layout.topPadding);
            float localX = Float.intBitsToFloat((int) (localPosition >> 32));
            // The line's horizontal padding is subtracted from x before the offset lookup, and
            // adding startIndex turns the local offset into a global one.
            return o.paragraph.layout.textLayout.getOffsetForHorizontal(lineIndex, o.paragraph.layout.getHorizontalPadding(lineIndex) * -1.0F + localX) + o.startIndex;
        }
    }

    public final long getRangeForRect(RectValue rect, int i, SelectionAdjustment selectionAdjustment) {
        float top = rect.top;
        ArrayList infos = this.lineInfos;
        int startParagraph = SearchUtils.findParagraphIndexForY(infos, top);
        // If the rectangle's bottom lies within the paragraph at its top, or that paragraph is the
        // last, only that paragraph is queried, below.
        if (!(((ParagraphInfo) infos.get(startParagraph)).bottom >= rect.bottom) && startParagraph != CollectionUtils2.lastIndex(infos)) {
            int endParagraph = SearchUtils.findParagraphIndexForY(infos, rect.bottom);
            long textRange = SelectionChecker.UNSPECIFIED;
            // Walks forward from the top paragraph to the first one that yields a range;
            // startParagraph ends up one past it.
            while (SelectionChecker.isSame(textRange, SelectionChecker.UNSPECIFIED) && startParagraph <= endParagraph) {
                ParagraphInfo paragraphInfo = (ParagraphInfo) infos.get(startParagraph);
                textRange = paragraphInfo.mapOffset(paragraphInfo.paragraph.getRangeForLine(paragraphInfo.toLocal(rect), i, selectionAdjustment), true);
                startParagraph++;
            }
            long startPosition = SelectionChecker.UNSPECIFIED;
            // No paragraph yielded a range, so UNSPECIFIED is returned.
            if (SelectionChecker.isSame(textRange, startPosition)) {
                return startPosition;
            }
            long endPosition = startPosition;
            // Walks backward from the bottom paragraph, without passing the paragraphs already
            // visited, to the last one that yields a range.
            while (SelectionChecker.isSame(endPosition, startPosition) && startParagraph <= endParagraph) {
                ParagraphInfo paragraphInfo2 = (ParagraphInfo) infos.get(endParagraph);
                endPosition = paragraphInfo2.mapOffset(paragraphInfo2.paragraph.getRangeForLine(paragraphInfo2.toLocal(rect), i, selectionAdjustment), true);
                endParagraph--;
            }
            // Only one paragraph matched, so its range is returned as it is.
            if (SelectionChecker.isSame(endPosition, startPosition)) {
                return textRange;
            }
            // Takes the start from the first range's high 32 bits and the end from the last
            // range's low 32 bits.
            return IntSize.pack((int) (textRange >> 32), (int) (endPosition & 0xFFFFFFFFL));
        }
        ParagraphInfo paragraphInfo3 = (ParagraphInfo) infos.get(startParagraph);
        return paragraphInfo3.mapOffset(paragraphInfo3.paragraph.getRangeForLine(paragraphInfo3.toLocal(rect), i, selectionAdjustment), true);
    }

    /**
     * Valid offsets run from 0 to length minus 1; the inclusive variant below also accepts length
     * itself.
     */
    public final void requireOffsetInRange(int offset) {
        if (offset < 0 || offset >= ((AnnotatedText) this.text.source).text.length()) {
            Preconditions.fail("offset(" + offset + ") is out of bounds [0, " + ((AnnotatedText) this.text.source).text.length() + ')');
        }
    }

    public final void requireOffsetInRangeInclusive(int offset) {
        if (offset < 0 || offset > ((AnnotatedText) this.text.source).text.length()) {
            Preconditions.fail("offset(" + offset + ") is out of bounds [0, " + ((AnnotatedText) this.text.source).text.length() + ']');
        }
    }

    /**
     * Valid line indices run from 0 to lineCount minus 1.
     */
    public final void requireLineIndex(int i) {
        if (0 > i || i >= this.lineCount) {
            Preconditions.fail("lineIndex(" + i + ") is out of bounds [0, " + this.lineCount + ')');
        }
    }
}
