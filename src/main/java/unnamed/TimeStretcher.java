/*
 * Changes the speed of interleaved 16-bit audio by pitch-synchronous overlap-add, then optionally
 * resamples the result by linear interpolation. processSamples walks inputBuffer in
 * bufferSize-frame windows. findPeriod picks a pitch period there, on raw frames or on averages
 * from downsampleEnergy, and crossFade drops or inserts one period at a time into outputBuffer.
 * When the rate ratio is not 1, the newly written frames move to resampleBuffer and are
 * interpolated back. Counts and positions are in frames, and leftover input carries over to the
 * next call.
 */
package unnamed;

import java.util.Arrays;

public final class TimeStretcher {
  public final int sampleRate;
  public short[] inputBuffer;
  public int inputSamples;
  public short[] outputBuffer;
  public int outputCount;
  public final int channels;
  public final float inputRate;
  public final float baseRatio;
  public final int minPeriod;
  public final int maxPeriod;
  public final int bufferSize;
  public short[] resampleBuffer;
  public final float outputRate;
  public int lastPeriod;
  public int rateCounter;
  public int phaseIndex;
  public int interpOutputCount;
  public int skipCount;
  public int bestDiff;
  public int altDiff;
  public int prevBestDiff;
  public final short[] energyBuf;

  public TimeStretcher(float inputRate, float outputRate, int sampleRate, int channels, int speedDifferenceMultiplier) {
    this.sampleRate = sampleRate;
    int channelCount = channels;
    this.channels = channelCount;
    this.inputRate = inputRate;
    this.outputRate = outputRate;
    float rate = (float) sampleRate;
    float multiplier = (float) speedDifferenceMultiplier;
    this.baseRatio = rate / multiplier;
    // For example, 44100 Hz gives periods of 110 to 678 frames and a 1356-frame window, enough for
    // findPeriod to compare two maxPeriod-long spans.
    int minPeriod = sampleRate / 400;
    this.minPeriod = minPeriod;
    int maxPeriod = sampleRate / 65;
    this.maxPeriod = maxPeriod;
    int bufferSize = maxPeriod << 1;
    this.bufferSize = bufferSize;
    this.energyBuf = new short[bufferSize];
    this.inputBuffer = new short[(bufferSize * channelCount)];
    this.outputBuffer = new short[(bufferSize * channelCount)];
    this.resampleBuffer = new short[(bufferSize * channelCount)];
  }

  // Writes a linear cross-fade from rampDown to rampUp into out.
  public static void crossFade(int frames, int channelCount, short[] out, int outPos, short[] rampDown, int rampDownPos, short[] rampUp, int rampUpPos) {
    for (int channel = 0; channel < channelCount; channel++) {
      int downIndex = (rampDownPos * channelCount) + channel;
      int upIndex = (rampUpPos * channelCount) + channel;
      int outIndex = channel + (outPos * channelCount);
      for (int frame = 0; frame < frames; frame++) {
        // Weights run from all rampDown to nearly all rampUp; for example, with frames 4, frame 3
        // mixes 1/4 down and 3/4 up, truncated toward zero.
        out[outIndex] = (short) (((rampDown[downIndex] * (frames - frame)) + (rampUp[upIndex] * frame)) / frames);
        outIndex += channelCount;
        downIndex += channelCount;
        upIndex += channelCount;
      }
    }
  }

  public final void appendOutput(short[] samples, int offset, int count) {
    this.outputBuffer = ensureCapacity(this.outputBuffer, this.outputCount, count);
    System.arraycopy(samples, this.channels * offset, this.outputBuffer, this.outputCount * this.channels, count * this.channels);
    this.outputCount += count;
  }

  public final void downsampleEnergy(short[] samples, int position, int skip) {
    // Each value averages skip frames across all channels; for example, stereo at skip 11 gives
    // 123 values, each the mean of 22 samples.
    int count = this.bufferSize / skip;
    int samplesPerValue = skip * this.channels;
    int start = position * this.channels;
    for (int index = 0; index < count; index++) {
      int sum = 0;
      for (int offset = 0; offset < samplesPerValue; offset++) {
        sum += samples[(index * samplesPerValue) + start + offset];
      }
      this.energyBuf[index] = (short) (sum / samplesPerValue);
    }
  }

  public final short[] ensureCapacity(short[] buffer, int used, int needed) {
    int length = buffer.length / this.channels;
    if (used + needed <= length) {
      return buffer;
    }
    // Grows to 1.5 times the frame capacity plus needed; for example, 1356 frames with 1300 used
    // and 100 needed becomes 2134 frames.
    return Arrays.copyOf(buffer, ((((length * 3) / 2) + needed) * this.channels));
  }

  public final int findPeriod(short[] samples, int position, int minPeriod, int maxPeriod) {
    int start = position * this.channels;
    int worstPeriod = 255;
    int minDiff = 1;
    int bestPeriod = 0;
    int maxDiff = 0;
    // Each candidate sums absolute differences between the first period samples and the period
    // after them, and the diff/period ratios are compared by cross-multiplying, so the loop does
    // no division.
    for (int period = minPeriod; period <= maxPeriod; period++) {
      int diff = 0;
      for (int offset = 0; offset < period; offset++) {
        diff += Math.abs(samples[start + offset] - samples[start + period + offset]);
      }
      // With bestPeriod at 0, the first candidate always wins, which seeds the minimum.
      if (diff * bestPeriod < minDiff * period) {
        bestPeriod = period;
        minDiff = diff;
      }
      // Also tracks the worst ratio; if every diff is 0, the worst period stays 255 and altDiff
      // ends 0.
      if (diff * worstPeriod > maxDiff * period) {
        worstPeriod = period;
        maxDiff = diff;
      }
    }
    this.bestDiff = minDiff / bestPeriod;
    this.altDiff = maxDiff / worstPeriod;
    return bestPeriod;
  }

  public final void processSamples() {
    int period;
    int foundPeriod;
    int newSamples;
    int originalOutputCount = this.outputCount;
    float speed = this.inputRate / this.outputRate;
    float rate = this.baseRatio * this.outputRate;
    int sampleRate = this.sampleRate;
    int channels = this.channels;
    double speedValue = (double) speed;
    // Speeds within 0.00001 of 1 skip stretching and pass the input straight through.
    if (speedValue > 1.00001d || speedValue < 0.99999d) {
      int available = this.inputSamples;
      int bufferSize = this.bufferSize;
      // Fewer than bufferSize frames leave the input untouched until more arrive.
      if (available >= bufferSize) {
        int position = 0;
        while (true) {
          int skip = this.skipCount;
          // Pending skipCount frames are copied unchanged, which completes the ratio set by the
          // last insert or drop.
          if (skip > 0) {
            int min = Math.min(bufferSize, skip);
            appendOutput(this.inputBuffer, position, min);
            this.skipCount -= min;
            position += min;
          } else {
            short[] samples = this.inputBuffer;
            // For example, 44100 Hz gives step 11, so the period is first searched on 11-frame
            // averages.
            int step = sampleRate > 4000 ? sampleRate / 4000 : 1;
            int maxPeriod = this.maxPeriod;
            int minPeriod = this.minPeriod;
            // Mono at step 1 searches the raw samples directly; otherwise averaging also merges
            // the channels.
            if (channels != 1 || step != 1) {
              downsampleEnergy(samples, position, step);
              int coarseMax = maxPeriod / step;
              int coarseMin = minPeriod / step;
              short[] energy = this.energyBuf;
              int coarsePeriod = findPeriod(energy, 0, coarseMin, coarseMax);
              if (step != 1) {
                // Refine the coarse period within a small window at full resolution
                int scaledPeriod = step * coarsePeriod;
                // Refines within 4 coarse steps either side; for example, coarse 20 at step 11
                // searches 176 to 264, and each end is kept only if it stays inside the original
                // limits.
                int margin = step * 4;
                int low = scaledPeriod - margin;
                int high = scaledPeriod + margin;
                if (low >= minPeriod) {
                  minPeriod = low;
                }
                if (high <= maxPeriod) {
                  maxPeriod = high;
                }
                if (channels == 1) {
                  foundPeriod = findPeriod(samples, position, minPeriod, maxPeriod);
                } else {
                  downsampleEnergy(samples, position, 1);
                  foundPeriod = findPeriod(energy, 0, minPeriod, maxPeriod);
                }
              } else {
                foundPeriod = coarsePeriod;
              }
            } else {
              foundPeriod = findPeriod(samples, position, minPeriod, maxPeriod);
            }
            int bestDiff = this.bestDiff;
            int altDiff = this.altDiff;
            // Keeps the new period if there is no history, the match is exact, the best beats the
            // worst more than 3x, or the best diff is at most 1.5 times the previous one;
            // otherwise the last period is reused.
            if (bestDiff == 0 || this.lastPeriod == 0 || altDiff > bestDiff * 3 || bestDiff * 2 <= this.prevBestDiff * 3) {
              period = foundPeriod;
            } else {
              period = this.lastPeriod;
            }
            this.prevBestDiff = this.bestDiff;
            this.lastPeriod = foundPeriod;
            short[] input = this.inputBuffer;
            // Speed-up fades one period into the next and drops it. With period 100, speed 3
            // outputs 50 frames for 150 read, while speed 1.5 outputs 100 for 200, then copies 100
            // via skipCount, so 300 in gives 200 out.
            if (speedValue > 1.0d) {
              if (speed >= 2.0f) {
                newSamples = (int) (((float) period) / (speed - 1.0f));
              } else {
                this.skipCount = (int) (((2.0f - speed) * ((float) period)) / (speed - 1.0f));
                newSamples = period;
              }
              this.outputBuffer = ensureCapacity(this.outputBuffer, this.outputCount, newSamples);
              crossFade(newSamples, this.channels, this.outputBuffer, this.outputCount, input, position, input, period + position);
              this.outputCount += newSamples;
              position += newSamples + period;
            } else {
              // Slow-down copies a period, then fades back to replay it. With period 100, speed
              // 0.25 outputs 133 frames for 33 read, while speed 0.75 outputs 200 for 100, then
              // copies 200 via skipCount, so 300 in gives 400 out.
              if (speed < 0.5f) {
                newSamples = (int) ((((float) period) * speed) / (1.0f - speed));
              } else {
                this.skipCount = (int) ((((2.0f * speed) - 1.0f) * ((float) period)) / (1.0f - speed));
                newSamples = period;
              }
              this.outputBuffer = ensureCapacity(this.outputBuffer, this.outputCount, period + newSamples);
              System.arraycopy(input, this.channels * position, this.outputBuffer, this.outputCount * this.channels, this.channels * period);
              crossFade(newSamples, this.channels, this.outputBuffer, this.outputCount + period, input, position + period, input, position);
              this.outputCount += newSamples + period;
              position += newSamples;
            }
          }
          // Stops once a whole window no longer fits, and the rest is shifted to the front for the
          // next call.
          if (position + bufferSize > available) {
            break;
          }
        }
        int remaining = this.inputSamples - position;
        short[] buffer = this.inputBuffer;
        System.arraycopy(buffer, position * channels, buffer, 0, remaining * channels);
        this.inputSamples = remaining;
      }
    } else {
      appendOutput(this.inputBuffer, 0, this.inputSamples);
      this.inputSamples = 0;
    }
    if (rate != 1.0f && this.outputCount != originalOutputCount) {
      int targetRate = (int) (((float) sampleRate) / rate);
      // Halving both keeps each counter product below 2^28, well within int; for example, 44100
      // becomes 11025.
      while (targetRate > 16384 || sampleRate > 16384) {
        targetRate /= 2;
        sampleRate /= 2;
      }
      int added = this.outputCount - originalOutputCount;
      this.resampleBuffer = ensureCapacity(this.resampleBuffer, this.interpOutputCount, added);
      System.arraycopy(this.outputBuffer, originalOutputCount * this.channels, this.resampleBuffer, this.interpOutputCount * this.channels, added * this.channels);
      // outputCount is rolled back so the interpolated frames replace the raw ones.
      this.outputCount = originalOutputCount;
      this.interpOutputCount += added;
      int frame = 0;
      while (frame < this.interpOutputCount - 1) {
        // Emits output frames while the output clock, rateCounter over targetRate, lies before the
        // next input frame at (phaseIndex + 1) over sampleRate.
        while ((this.phaseIndex + 1) * targetRate > this.rateCounter * sampleRate) {
          this.outputBuffer = ensureCapacity(this.outputBuffer, this.outputCount, 1);
          for (int channel = 0; channel < channels; channel++) {
            // Linear interpolation between neighbouring frames
            this.outputBuffer[(this.outputCount * channels) + channel] = (short) (((((this.rateCounter * sampleRate) - (this.phaseIndex * targetRate)) * this.resampleBuffer[(frame * channels) + channel + channels]) + (this.resampleBuffer[(frame * channels) + channel] * (((this.phaseIndex + 1) * targetRate) - (this.rateCounter * sampleRate)))) / targetRate);
          }
          this.rateCounter++;
          this.outputCount++;
        }
        this.phaseIndex++;
        // Both counters restart every sampleRate input frames so they stay small.
        if (this.phaseIndex == sampleRate) {
          this.phaseIndex = 0;
          Assertions.d(this.rateCounter == targetRate);
          this.rateCounter = 0;
        }
        frame++;
      }
      // The last frame is kept, because interpolating it needs the frame after it.
      if (frame != 0) {
        short[] buffer = this.resampleBuffer;
        System.arraycopy(buffer, frame * channels, buffer, 0, (this.interpOutputCount - frame) * channels);
        this.interpOutputCount -= frame;
      }
    }
  }
}
