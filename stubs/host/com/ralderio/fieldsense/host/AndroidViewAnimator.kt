// Host stand-in: Android's own ViewAnimator (ViewSwitcher, ViewFlipper) under Robolectric, whose shadow keeps the shown child apart from the one getNextView reads.
package com.ralderio.fieldsense.host

import android.widget.ViewAnimator
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowViewGroup

@Implements(ViewAnimator::class)
class AndroidViewAnimator : ShadowViewGroup()
