package com.tellalio.android.argus.check_ins.timeline.decorators;

import java.io.Serializable;

/**
 * Changes the look of a formatted text (case, spans).
 */
public interface TextDecorator extends Serializable {
    CharSequence decorate(CharSequence text);
}
