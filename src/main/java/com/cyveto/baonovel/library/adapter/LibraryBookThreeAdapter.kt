package com.cyveto.baonovel.library.adapter

import android.content.Context

/** Channel rows of any other direction: one book a row, as in a column list. */
class LibraryBookThreeAdapter(context: Context) : ColumnAdapter(context)
