/*
 * A trigger object that stores the events it fires on as a sorted, comma-joined list.
 */
package com.intellij.database.model.basic;

import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaPropertyId;
import org.jetbrains.annotations.NotNull;

import java.util.Set;
import java.util.TreeSet;

public class BasicTrigger extends BasicModElement {
  public static final BasicMetaPropertyId EVENTS = new BasicMetaPropertyId("events");

  public BasicTrigger(@NotNull BasicMetaObject<?> meta) {
    super(meta);
  }

  public void setEvents(@NotNull Set<TrigEvent> events) {
    // TreeSet sorts in enum order, so {DELETE, INSERT} is stored as "INSERT,DELETE".
    setList(EVENTS, new TreeSet<>(events).stream().map(Enum::name).toList());
  }
}
