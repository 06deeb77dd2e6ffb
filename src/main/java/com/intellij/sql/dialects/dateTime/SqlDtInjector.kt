package com.intellij.sql.dialects.dateTime

import com.intellij.lang.injection.MultiHostInjector
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.sql.psi.impl.sqlDialect

/** Injects SQLDateTime into the string of DATE, TIME and TIMESTAMP literals of dialects that read them. */
class SqlDtInjector : MultiHostInjector {
  override fun getLanguagesToInject(registrar: MultiHostRegistrar, context: PsiElement) {
    val host = context as? PsiLanguageInjectionHost ?: return
    // Without a dialect helper, parsing the fragment would throw, so nothing is injected.
    if (dateTimeLiteralKind(host) == null || host.sqlDialect.dateTimeHelper == null) return
    // The fragment is the text between the quotes; an unterminated string runs to its end.
    val text = host.text
    val start = text.indexOf('\'') + 1
    // With no quote, indexOf gives -1 and start is 0, so there is nothing to inject.
    if (start == 0) return
    // The length check keeps a lone opening quote from being read as the closing one. For the text
    // ' the range is empty, 1 to 1.
    val end = if (text.length > start && text.endsWith("'")) text.length - 1 else text.length
    registrar.startInjecting(SqlDtLanguage).addPlace(null, null, host, TextRange(start, end)).doneInjecting()
  }
}
