/*
 * Holds one view's constraint state in four groups: layout, transform, motion and properties, each
 * filled with defaults in the constructor. setFromLayoutParams fills the layout group and viewId
 * from a ConstraintParams, and applyToLayoutParams writes the layout group back to a params object
 * and then validates it. clone produces a copy whose groups are separate objects. The layout group
 * is the only one that moves to or from params; the other groups are touched only by the
 * constructor and clone.
 */
package unnamed;

import java.util.HashMap;

public final class ConstraintSet {
    public final Layout2 layout;
    public final Transform transform;
    public final Motion motion;
    public final PropertySet propertySet;
    /**
     * Created empty in the constructor; clone does not carry entries over, so each copy gets its
     * own fresh empty map.
     */
    public HashMap constraints;
    public int viewId;
    /**
     * No method shown writes this field, and clone leaves the copy's tag null.
     */
    public String tag;

    /**
     * clone copies this by reference, so a set and its clone share the same Constraints object.
     */
    public Constraints referenceLayout;

    /**
     * Every group starts with apply set to false, so a new set carries defaults only until a
     * caller fills it.
     */
    public ConstraintSet() {
        PropertySet propertySet = new PropertySet();
        propertySet.apply = false;
        propertySet.visibility = 0;
        propertySet.visibilityMode = 0;
        propertySet.alpha = 1.0f;
        // NaN marks progress as having no value; NaN never equals itself, so any check must use
        // Float.isNaN rather than ==.
        propertySet.progress = Float.NaN;
        this.propertySet = propertySet;

        // Ids and counts default to -1 and floats to NaN as no-value markers, while the
        // interpolator type starts at its own value of -3.
        Transform transform = new Transform();
        transform.apply = false;
        transform.animateRelativeTo = -1;
        transform.animateCircleAngleTo = 0;
        transform.transitionEasing = null;
        transform.pathMotionArc = -1;
        transform.drawPath = 0;
        transform.motionStagger = Float.NaN;
        transform.pathRotate = Float.NaN;
        transform.quantizeMotionPhase = Float.NaN;
        transform.quantizeMotionSteps = -1;
        transform.quantizeInterpolatorString = null;
        transform.quantizeInterpolatorType = -3;
        transform.quantizeInterpolatorId = -1;
        this.transform = transform;

        Layout2 layout = new Layout2();
        layout.isGuideline = false;
        layout.apply = false;
        // guideBegin and guideEnd default to -1, and guidePercent defaults to -1.0, which lies
        // outside the 0 to 1 fraction range.
        layout.guideBegin = -1;
        layout.guideEnd = -1;
        layout.guidePercent = -1.0f;
        layout.guidelineUseRtl = true;
        // Every edge and baseline target starts at -1, which marks the edge as having no target.
        layout.leftToLeft = -1;
        layout.leftToRight = -1;
        layout.rightToLeft = -1;
        layout.rightToRight = -1;
        layout.topToTop = -1;
        layout.topToBottom = -1;
        layout.bottomToTop = -1;
        layout.bottomToBottom = -1;
        layout.baselineToBaseline = -1;
        layout.baselineToTop = -1;
        layout.baselineToBottom = -1;
        layout.startToEnd = -1;
        layout.startToStart = -1;
        layout.endToStart = -1;
        layout.endToEnd = -1;
        // A bias of 0.5 places the view in the middle between its two anchors.
        layout.horizontalBias = 0.5f;
        layout.verticalBias = 0.5f;
        layout.dimensionRatio = null;
        layout.circleConstraint = -1;
        layout.circleRadius = 0;
        layout.circleAngle = 0.0f;
        layout.editorAbsoluteX = -1;
        layout.editorAbsoluteY = -1;
        layout.orientation = -1;
        layout.leftMargin = 0;
        layout.rightMargin = 0;
        layout.topMargin = 0;
        layout.bottomMargin = 0;
        layout.endMargin = 0;
        layout.startMargin = 0;
        layout.baselineMargin = 0;
        // Gone margins default to Integer.MIN_VALUE rather than 0, so an unset gone margin stays
        // distinct from an explicit zero margin.
        layout.goneLeftMargin = Integer.MIN_VALUE;
        layout.goneTopMargin = Integer.MIN_VALUE;
        layout.goneRightMargin = Integer.MIN_VALUE;
        layout.goneBottomMargin = Integer.MIN_VALUE;
        layout.goneEndMargin = Integer.MIN_VALUE;
        layout.goneStartMargin = Integer.MIN_VALUE;
        layout.goneBaselineMargin = Integer.MIN_VALUE;
        // A weight of -1.0 marks it as unset, while percents below start at 1.0, a full-size
        // fraction.
        layout.verticalWeight = -1.0f;
        layout.horizontalWeight = -1.0f;
        layout.horizontalChainStyle = 0;
        layout.verticalChainStyle = 0;
        layout.widthDefault = 0;
        layout.heightDefault = 0;
        layout.widthMax = 0;
        layout.heightMax = 0;
        layout.widthMin = 0;
        layout.heightMin = 0;
        layout.widthPercent = 1.0f;
        layout.heightPercent = 1.0f;
        layout.barrierDirection = -1;
        layout.barrierMargin = 0;
        layout.helperType = -1;
        layout.constrainedWidth = false;
        layout.constrainedHeight = false;
        // Barriers start out counting gone widgets, whereas every other layout flag in the group
        // starts false.
        layout.barrierAllowsGoneWidgets = true;
        layout.wrapBehavior = 0;
        this.layout = layout;

        Motion motion = new Motion();
        motion.apply = false;
        motion.rotation = 0.0f;
        motion.rotationX = 0.0f;
        motion.rotationY = 0.0f;
        motion.scaleX = 1.0f;
        motion.scaleY = 1.0f;
        motion.pivotX = Float.NaN;
        motion.pivotY = Float.NaN;
        motion.pivotTarget = -1;
        motion.translationX = 0.0f;
        motion.translationY = 0.0f;
        motion.translationZ = 0.0f;
        motion.applyElevation = false;
        motion.elevation = 0.0f;
        this.motion = motion;

        this.constraints = new HashMap();
    }

    /**
     * Overwrites viewId and every layout field named below. Fields it does not name, such as
     * isGuideline, guidelineUseRtl, the barrier fields and helperType, keep whatever value the set
     * already held.
     */
    public static void setFromLayoutParams(ConstraintSet cs, int id, ConstraintParams param) {
        cs.viewId = id;

        Layout2 layoutParams = cs.layout;
        layoutParams.leftToLeft = param.leftToLeft;
        layoutParams.leftToRight = param.leftToRight;
        layoutParams.rightToLeft = param.rightToLeft;
        layoutParams.rightToRight = param.rightToRight;
        layoutParams.topToTop = param.topToTop;
        layoutParams.topToBottom = param.topToBottom;
        layoutParams.bottomToTop = param.bottomToTop;
        layoutParams.bottomToBottom = param.bottomToBottom;
        layoutParams.baselineToBaseline = param.baselineToBaseline;
        layoutParams.baselineToTop = param.baselineToTop;
        layoutParams.baselineToBottom = param.baselineToBottom;
        layoutParams.startToEnd = param.startToEnd;
        layoutParams.startToStart = param.startToStart;
        layoutParams.endToStart = param.endToStart;
        layoutParams.endToEnd = param.endToEnd;
        layoutParams.horizontalBias = param.horizontalBias;
        layoutParams.verticalBias = param.verticalBias;
        layoutParams.dimensionRatio = param.dimensionRatio;
        layoutParams.circleConstraint = param.circleConstraint;
        layoutParams.circleRadius = param.circleRadius;
        layoutParams.circleAngle = param.circleAngle;
        layoutParams.editorAbsoluteX = param.editorAbsoluteX;
        layoutParams.editorAbsoluteY = param.editorAbsoluteY;
        layoutParams.orientation = param.orientation;
        layoutParams.guidePercent = param.guidePercent;
        layoutParams.guideBegin = param.guideBegin;
        layoutParams.guideEnd = param.guideEnd;
        layoutParams.width = param.width;
        layoutParams.height = param.height;
        layoutParams.leftMargin = param.leftMargin;
        layoutParams.rightMargin = param.rightMargin;
        layoutParams.topMargin = param.topMargin;
        layoutParams.bottomMargin = param.bottomMargin;
        layoutParams.baselineMargin = param.baselineMargin;
        layoutParams.verticalWeight = param.verticalWeight;
        layoutParams.horizontalWeight = param.horizontalWeight;
        layoutParams.verticalChainStyle = param.verticalChainStyle;
        layoutParams.horizontalChainStyle = param.horizontalChainStyle;
        layoutParams.constrainedWidth = param.constrainedWidth;
        layoutParams.constrainedHeight = param.constrainedHeight;
        // The params type spells these as matchConstraint* fields, and the layout group stores
        // them under the shorter widthDefault, widthMax, widthMin and widthPercent names and their
        // height counterparts.
        layoutParams.widthDefault = param.matchConstraintDefaultWidth;
        layoutParams.heightDefault = param.matchConstraintDefaultHeight;
        layoutParams.widthMax = param.matchConstraintMaxWidth;
        layoutParams.heightMax = param.matchConstraintMaxHeight;
        layoutParams.widthMin = param.matchConstraintMinWidth;
        layoutParams.heightMin = param.matchConstraintMinHeight;
        layoutParams.widthPercent = param.matchConstraintPercentWidth;
        layoutParams.heightPercent = param.matchConstraintPercentHeight;
        layoutParams.constraintTag = param.constraintTag;
        layoutParams.goneTopMargin = param.goneTopMargin;
        layoutParams.goneBottomMargin = param.goneBottomMargin;
        layoutParams.goneLeftMargin = param.goneLeftMargin;
        layoutParams.goneRightMargin = param.goneRightMargin;
        layoutParams.goneStartMargin = param.goneStartMargin;
        layoutParams.goneEndMargin = param.goneEndMargin;
        layoutParams.goneBaselineMargin = param.goneBaselineMargin;
        layoutParams.wrapBehavior = param.wrapBehaviorInParent;
        // The params object exposes start and end margins only through accessors, so these two are
        // read by getter rather than by field.
        layoutParams.endMargin = param.getMarginEnd();
        layoutParams.startMargin = param.getMarginStart();
    }

    /**
     * Writes the layout group into the params. baselineMargin and the gone left, right and
     * baseline margins are not written here, so the params keep their own values for those.
     */
    public final void applyToLayoutParams(ConstraintParams param) {
        Layout2 layoutParams = this.layout;
        param.leftToLeft = layoutParams.leftToLeft;
        param.leftToRight = layoutParams.leftToRight;
        param.rightToLeft = layoutParams.rightToLeft;
        param.rightToRight = layoutParams.rightToRight;
        param.topToTop = layoutParams.topToTop;
        param.topToBottom = layoutParams.topToBottom;
        param.bottomToTop = layoutParams.bottomToTop;
        param.bottomToBottom = layoutParams.bottomToBottom;
        param.baselineToBaseline = layoutParams.baselineToBaseline;
        param.baselineToTop = layoutParams.baselineToTop;
        param.baselineToBottom = layoutParams.baselineToBottom;
        param.startToEnd = layoutParams.startToEnd;
        param.startToStart = layoutParams.startToStart;
        param.endToStart = layoutParams.endToStart;
        param.endToEnd = layoutParams.endToEnd;
        param.leftMargin = layoutParams.leftMargin;
        param.rightMargin = layoutParams.rightMargin;
        param.topMargin = layoutParams.topMargin;
        param.bottomMargin = layoutParams.bottomMargin;

        param.goneStartMargin = layoutParams.goneStartMargin;
        param.goneEndMargin = layoutParams.goneEndMargin;

        param.goneTopMargin = layoutParams.goneTopMargin;
        param.goneBottomMargin = layoutParams.goneBottomMargin;

        param.horizontalBias = layoutParams.horizontalBias;
        param.verticalBias = layoutParams.verticalBias;

        param.circleConstraint = layoutParams.circleConstraint;
        param.circleRadius = layoutParams.circleRadius;

        param.circleAngle = layoutParams.circleAngle;
        param.dimensionRatio = layoutParams.dimensionRatio;
        param.editorAbsoluteX = layoutParams.editorAbsoluteX;
        param.editorAbsoluteY = layoutParams.editorAbsoluteY;
        param.verticalWeight = layoutParams.verticalWeight;
        param.horizontalWeight = layoutParams.horizontalWeight;
        param.verticalChainStyle = layoutParams.verticalChainStyle;
        param.horizontalChainStyle = layoutParams.horizontalChainStyle;

        param.constrainedWidth = layoutParams.constrainedWidth;
        param.constrainedHeight = layoutParams.constrainedHeight;

        param.matchConstraintDefaultWidth = layoutParams.widthDefault;
        param.matchConstraintDefaultHeight = layoutParams.heightDefault;
        param.matchConstraintMaxWidth = layoutParams.widthMax;
        param.matchConstraintMaxHeight = layoutParams.heightMax;
        param.matchConstraintMinWidth = layoutParams.widthMin;
        param.matchConstraintMinHeight = layoutParams.heightMin;
        param.matchConstraintPercentWidth = layoutParams.widthPercent;
        param.matchConstraintPercentHeight = layoutParams.heightPercent;
        param.orientation = layoutParams.orientation;
        param.guidePercent = layoutParams.guidePercent;
        param.guideBegin = layoutParams.guideBegin;
        param.guideEnd = layoutParams.guideEnd;
        param.width = layoutParams.width;
        param.height = layoutParams.height;

        // A null tag leaves the tag the params already hold in place instead of clearing it.
        String str = layoutParams.constraintTag;
        if (str != null) {
            param.constraintTag = str;
        }

        param.wrapBehaviorInParent = layoutParams.wrapBehavior;
        // Start and end margins go through setters after the raw left and right margins are
        // assigned.
        param.setMarginStart(layoutParams.startMargin);
        param.setMarginEnd(layoutParams.endMargin);
        // Runs last so that validation sees every field written above; moving it earlier would
        // check values that were about to be overwritten.
        param.validate();
    }

    @Override
    public final ConstraintSet clone() {
        ConstraintSet copy = new ConstraintSet();
        // The layout, transform and motion groups copy themselves through copyFrom, while the
        // property group is copied field by field below.
        copy.layout.copyFrom(this.layout);
        copy.transform.copyFrom(this.transform);
        PropertySet propertySet = copy.propertySet;
        PropertySet thatProperty = this.propertySet;

        propertySet.apply = thatProperty.apply;
        propertySet.visibility = thatProperty.visibility;
        propertySet.alpha = thatProperty.alpha;
        propertySet.progress = thatProperty.progress;
        propertySet.visibilityMode = thatProperty.visibilityMode;

        copy.motion.copyFrom(this.motion);
        copy.viewId = this.viewId;
        copy.referenceLayout = this.referenceLayout;

        return copy;
    }
}
