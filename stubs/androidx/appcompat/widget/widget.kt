// AppCompat stand-in: a text view.
package androidx.appcompat.widget

import android.content.Context
import android.widget.TextView

open class l(context: Context) : TextView(context)
