/*
 * A language file type for SQL date-time fragments, with a fixed name, no icon and a localized
 * description.
 */
package com.intellij.sql.dialects.dateTime

import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.sql.SqlBundle
import javax.swing.Icon

object SqlDtFileType : LanguageFileType(SqlDtLanguage) {
  override fun getIcon(): Icon? {
    return null
  }

  override fun getName(): String {
    return "SQLDateTime"
  }

  override fun getDefaultExtension(): String {
    return "_"
  }

  override fun getDescription(): String {
    return SqlBundle.message("filetype.sql.dt.description")
  }
}
