/*
 * Pairs a SizeAnimation with a startSize and gives value equality: two instances are equal when
 * they hold the very same anim reference and SizeUtils.sizeEquals accepts their sizes.
 */
package unnamed;

public final class AnimationData {
    public final SizeAnimation anim;
    public long startSize;

    public AnimationData(SizeAnimation anim, long startSize) {
        this.anim = anim;
        this.startSize = startSize;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof AnimationData)) {
                return false;
            }

            AnimationData otherData = (AnimationData) other;
            if (this.anim != otherData.anim) {
                return false;
            }

            if (!SizeUtils.sizeEquals(this.startSize, otherData.startSize)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // startSize is mutable and feeds this hash, so changing it while the object sits in a
        // hash-based collection leaves it filed under a stale bucket.
        return Long.hashCode(this.startSize) + this.anim.hashCode() * 31;
    }

    @Override
    public String toString() {
        return "AnimData(anim=" + this.anim + ", startSize=" + SizeUtils.sizeToString(this.startSize) + ')';
    }
}
