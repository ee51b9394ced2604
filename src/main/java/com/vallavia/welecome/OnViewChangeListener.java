/*
 * A single-method callback interface that passes its implementer an int position.
 */
package com.vallavia.welecome;

public interface OnViewChangeListener {
    void OnViewChange(int position);
}
