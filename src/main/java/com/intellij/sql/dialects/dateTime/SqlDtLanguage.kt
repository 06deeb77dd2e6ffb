package com.intellij.sql.dialects.dateTime

import com.intellij.lang.Language

/** The text of a DATE, TIME or TIMESTAMP literal, injected into the literal's string. */
object SqlDtLanguage : Language("SQLDateTime")
