/*
 * Finds the text direction at the start or end of a string by walking its code points and tracking
 * explicit embedding and override marks. getEntryDirection scans forward and getExitDirection
 * scans backward, each returning as soon as a strong character sits outside every embedding. Both
 * use DirectionalityEstimator as a shared cursor that reads one code point at a time and looks up
 * its directionality class.
 */
package text.bidi;

import androidx.core.text.TextDirectionHeuristicCompat;
import androidx.core.text.TextDirectionHeuristicsCompat;

public final class BidiFormatter {
  public static final String LRM_STRING;
  public static final String RLM_STRING;
  public final boolean isRtlContext;
  public final int flags;
  public final TextDirectionHeuristicCompat textDirectionHeuristic;

  static {
    // Both default instances share this heuristic and the same flags value, differing only in
    // isRtlContext.
    TextDirectionHeuristicCompat textDirectionHeuristic =
        TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR;
    LRM_STRING = Character.toString((char) 8206);
    RLM_STRING = Character.toString((char) 8207);
    DEFAULT_LTR_INSTANCE = new BidiFormatter(false, 2, textDirectionHeuristic);
    DEFAULT_RTL_INSTANCE = new BidiFormatter(true, 2, textDirectionHeuristic);
  }

  public static final BidiFormatter DEFAULT_LTR_INSTANCE;
  public static final BidiFormatter DEFAULT_RTL_INSTANCE;

  public BidiFormatter(boolean isRtlContext, int flags, TextDirectionHeuristicCompat textDirectionHeuristic) {
    this.isRtlContext = isRtlContext;
    this.flags = flags;
    this.textDirectionHeuristic = textDirectionHeuristic;
  }

  // Returns -1 for left-to-right, 1 for right-to-left and 0 if the direction is unknown.
  public static int getEntryDirection(CharSequence charSequence) {
    DirectionalityEstimator directionalityEstimator = new DirectionalityEstimator(charSequence);
    directionalityEstimator.charIndex = 0;
    // firstNonEmptyLevel records the embedding depth of the first non-neutral character met inside
    // an embedding, and a non-zero value ends the forward scan; embeddingDirection holds the
    // direction of the latest push and is cleared by a pop.
    int firstNonEmptyLevel = 0;
    int embeddingLevel = 0;
    int embeddingDirection = 0;
    while (true) {
      if (directionalityEstimator.charIndex < directionalityEstimator.length && firstNonEmptyLevel == 0) {
        byte directionality;
        // Read the next code point, stepping over surrogate pairs.
        if (Character.isHighSurrogate(directionalityEstimator.lastChar = directionalityEstimator.text.charAt(directionalityEstimator.charIndex))) {
          int codePoint = Character.codePointAt(directionalityEstimator.text, directionalityEstimator.charIndex);
          directionalityEstimator.charIndex += Character.charCount(codePoint);
          directionality = Character.getDirectionality(codePoint);
        } else {
          directionalityEstimator.charIndex++;
          char c = directionalityEstimator.lastChar;
          // Chars below the table size reuse the cached class instead of calling
          // Character.getDirectionality.
          directionality = c < 1792 ? DirectionalityEstimator.DIR_TYPE_CACHE[c] : Character.getDirectionality(c);
        }
        switch (directionality) {
          case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
            // A strong char outside any embedding decides the answer at once; inside one, only its
            // depth is recorded and the scan stops.
            if (embeddingLevel == 0) {
              return -1;
            }
            firstNonEmptyLevel = embeddingLevel;
            break;
          case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
          case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
            if (embeddingLevel == 0) {
              return 1;
            }
            firstNonEmptyLevel = embeddingLevel;
            break;
          case Character.DIRECTIONALITY_BOUNDARY_NEUTRAL:
            break;
          case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
          case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
            embeddingLevel++;
            embeddingDirection = -1;
            break;
          case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
          case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
            embeddingLevel++;
            embeddingDirection = 1;
            break;
          case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
            embeddingLevel--;
            embeddingDirection = 0;
            break;
          default:
            // Any other class, such as digits or spaces, is treated like a strong char except that
            // it never returns: it only stops the scan when inside an embedding.
            firstNonEmptyLevel = embeddingLevel;
            break;
        }
      } else if (firstNonEmptyLevel == 0) {
        return 0;
      } else {
        // If the latest push was never popped, its direction is the answer; e.g. an RLE mark
        // followed by a Latin letter sets level 1 and direction 1, the letter sets
        // firstNonEmptyLevel to 1, and 1 is returned.
        if (embeddingDirection != 0) {
          return embeddingDirection;
        }
        // Otherwise walks back from where the scan stopped, undoing pops and pushes until it
        // reaches the push that opened firstNonEmptyLevel and returns its direction; finding no
        // such push gives 0.
        while (directionalityEstimator.charIndex > 0) {
          switch (directionalityEstimator.previousDirectionality()) {
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
              if (firstNonEmptyLevel == embeddingLevel) {
                return -1;
              }
              embeddingLevel--;
              break;
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
              if (firstNonEmptyLevel == embeddingLevel) {
                return 1;
              }
              embeddingLevel--;
              break;
            case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
              embeddingLevel++;
              break;
            default:
              break;
          }
        }
        return 0;
      }
    }
  }

  // Returns -1 for left-to-right, 1 for right-to-left and 0 if the direction is unknown.
  public static int getExitDirection(CharSequence charSequence) {
    DirectionalityEstimator directionalityEstimator = new DirectionalityEstimator(charSequence);
    directionalityEstimator.charIndex = directionalityEstimator.length;
    // lastNonEmptyLevel keeps the depth of the last non-neutral char before the end; it is set
    // once and never overwritten.
    int lastNonEmptyLevel = 0;
    int embeddingLevel = 0;
    while (true) {
      // Reaching the start without a decision, including on empty text, gives 0.
      if (directionalityEstimator.charIndex <= 0) {
        return 0;
      }
      switch (directionalityEstimator.previousDirectionality()) {
        case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
          if (embeddingLevel == 0) {
            return -1;
          }
          if (lastNonEmptyLevel != 0) {
            continue;
          } else {
            lastNonEmptyLevel = embeddingLevel;
            continue;
          }
        case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
          if (embeddingLevel == 0) {
            return 1;
          }
          if (lastNonEmptyLevel != 0) {
            continue;
          } else {
            lastNonEmptyLevel = embeddingLevel;
            continue;
          }
        case Character.DIRECTIONALITY_BOUNDARY_NEUTRAL:
          continue;
        case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
        case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
          // Seen backward, a push closes an embedding; if it is the one at the depth of that last
          // char, its direction is the answer.
          if (lastNonEmptyLevel == embeddingLevel) {
            return -1;
          }
          embeddingLevel--;
          continue;
        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
          if (lastNonEmptyLevel == embeddingLevel) {
            return 1;
          }
          embeddingLevel--;
          continue;
        case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
          // Seen backward, a pop opens an embedding; e.g. "x", RLE, "y", PDF gives level 1 at the
          // pop, "y" sets lastNonEmptyLevel to 1, and the RLE then matches and returns 1.
          embeddingLevel++;
          continue;
        default:
          if (lastNonEmptyLevel == 0) {
            lastNonEmptyLevel = embeddingLevel;
          }
          continue;
      }
    }
  }

  public static final class DirectionalityEstimator {
    /**
     * Holds the class of every char below its size, filled once by the static block below.
     */
    public static final byte[] DIR_TYPE_CACHE = new byte[1792];
    /**
     * charIndex is the cursor both scans move; lastChar is the last char read, set as a side
     * effect of each read.
     */
    public int charIndex;
    public char lastChar;
    public final CharSequence text;
    public final int length;

    static {
      for (int i = 0; i < 1792; i++) {
        DIR_TYPE_CACHE[i] = Character.getDirectionality(i);
      }
    }

    public DirectionalityEstimator(CharSequence charSequence) {
      this.text = charSequence;
      this.length = charSequence.length();
    }

    /**
     * Requires charIndex > 0; steps the cursor back one code point, treating a low surrogate as
     * the end of a pair so both chars are skipped together.
     */
    public final byte previousDirectionality() {
      if (Character.isLowSurrogate(this.lastChar = this.text.charAt(this.charIndex - 1))) {
        int codePointBefore = Character.codePointBefore(this.text, this.charIndex);
        this.charIndex -= Character.charCount(codePointBefore);
        return Character.getDirectionality(codePointBefore);
      }
      this.charIndex--;
      char c = this.lastChar;
      return c < 1792 ? DIR_TYPE_CACHE[c] : Character.getDirectionality(c);
    }
  }
}
