/*
 * Wraps model objects as PSI elements with no source text behind them. create picks a subclass by
 * the interfaces the model object implements, and each subclass forwards its interface's methods
 * to the delegate. Children and referenced objects are wrapped through the owning data source, so
 * they come back as the shared elements it keeps. Text-related PSI methods return null, -1 or 0,
 * and every element reports itself valid.
 */
package com.intellij.database.psi;

import com.intellij.database.Dbms;
import com.intellij.database.model.*;
import com.intellij.database.types.DasType;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** PSI for an object of a data source's model; there is no text behind it. Subclasses add the object's own interface. */
class DbElementImpl<D extends DasObject> extends UserDataHolderBase implements DbElement {
  /**
   * Not final because the data source assigns itself here after its own super constructor call.
   */
  DbDataSourceImpl myDataSource;
  final @Nullable DbElement myParent;
  final D myDelegate;

  /**
   * Callers go through create or the data source's wrap methods, so that each model object gets a
   * single element.
   */
  DbElementImpl(@NotNull DbDataSourceImpl dataSource, @Nullable DbElement parent, @NotNull D delegate) {
    myDataSource = dataSource;
    myParent = parent;
    myDelegate = delegate;
  }

  /** The PSI for a model object, of the class matching what the object is. */
  static @NotNull DbElement create(@NotNull DbDataSourceImpl ds, @Nullable DbElement parent, @NotNull DasObject o) {
    // The first matching check wins, so an object implementing several of these interfaces gets
    // the class listed earliest; anything else becomes a plain element exposing only the DasObject
    // methods.
    if (o instanceof DasNamespace n) return new Namespace(ds, parent, n);
    if (o instanceof DasTable t) return new Table(ds, parent, t);
    if (o instanceof DasColumn c) return new Column(ds, parent, c);
    if (o instanceof DasTableKey k) return new Key(ds, parent, k);
    if (o instanceof DasForeignKey f) return new ForeignKey(ds, parent, f);
    if (o instanceof DasIndex i) return new Index(ds, parent, i);
    if (o instanceof DasRoutine r) return new Routine(ds, parent, r);
    if (o instanceof DasArgument a) return new Argument(ds, parent, a);
    if (o instanceof DasSynonym s) return new Synonym(ds, parent, s);
    if (o instanceof DasUserDefinedType u) return new UserDefinedType(ds, parent, u);
    return new DbElementImpl<>(ds, parent, o);
  }

  @Override
  public @NotNull DbDataSource getDataSource() { return myDataSource; }

  @Override
  public @NotNull Object getDelegate() { return myDelegate; }

  @Override
  public @NotNull ObjectKind getKind() { return myDelegate.getKind(); }

  @Override
  public @NotNull String getName() { return myDelegate.getName(); }

  @Override
  public boolean isQuoted() { return myDelegate.isQuoted(); }

  @Override
  public @Nullable String getComment() { return myDelegate.getComment(); }

  @Override
  public @NotNull Dbms getDbms() { return myDataSource.getDbms(); }

  @Override
  public @Nullable DbElement getDasParent() { return myParent; }

  @Override
  public @NotNull JBIterable<? extends DbElement> getDasChildren(@Nullable ObjectKind kind) {
    // Each child is wrapped with this element as its parent the first time it is seen; a child
    // already wrapped keeps its existing element.
    return JBIterable.from(myDelegate.getDasChildren(kind)).map(c -> myDataSource.wrap(this, c));
  }

  @Nullable DbElement wrap(@Nullable DasObject o) {
    // Referenced objects can sit anywhere in the model, so they go through wrapAnywhere, which
    // builds missing ancestors first; null stays null.
    return o == null ? null : myDataSource.wrapAnywhere(o);
  }

  @NotNull MultiRef<DasTypedObject> ref(@NotNull MultiRef<?> ref) {
    // MultiRef works as a functional interface here: the result delegates names to the given ref,
    // so it reports the same names under a different type parameter.
    return ref::names;
  }

  @Override
  public ASTNode getNode() { return null; }

  @Override
  public @NotNull Project getProject() { return myDataSource.getProject(); }

  @Override
  public @NotNull Language getLanguage() { return Language.ANY; }

  @Override
  public PsiElement getParent() { return myParent; }

  /**
   * Builds the full child list of every kind on each call, wrapping any child not yet wrapped.
   */
  @Override
  public PsiElement @NotNull [] getChildren() { return getDasChildren(null).toList().toArray(PsiElement.EMPTY_ARRAY); }

  @Override
  public PsiElement getFirstChild() { return null; }

  @Override
  public PsiElement getLastChild() { return null; }

  @Override
  public PsiElement getNextSibling() { return null; }

  @Override
  public PsiElement getPrevSibling() { return null; }

  @Override
  public PsiFile getContainingFile() { return null; }

  /**
   * Validity is not tracked, so the element never reports itself invalid.
   */
  @Override
  public boolean isValid() { return true; }

  @Override
  public TextRange getTextRange() { return null; }

  @Override
  public int getStartOffsetInParent() { return -1; }

  @Override
  public int getTextLength() { return 0; }

  @Override
  public int getTextOffset() { return -1; }

  /**
   * Returns the name as text, since no source text exists.
   */
  @Override
  public String getText() { return getName(); }

  @Override
  public @Nullable PsiElement findElementAt(int offset) { return null; }

  @Override
  public boolean equals(Object o) {
    // Two elements are equal when they share a data source instance and their delegates are equal;
    // the hash uses the delegate alone, which keeps equal elements hashing alike.
    return o instanceof DbElementImpl<?> e && e.myDataSource == myDataSource && e.myDelegate.equals(myDelegate);
  }

  @Override
  public int hashCode() { return myDelegate.hashCode(); }

  @Override
  public String toString() { return getKind() + " " + getName(); }

  /**
   * Shared base for elements whose delegate has a type, a not-null flag and a default; Column,
   * Argument and UserDefinedType extend it.
   */
  static class Typed<D extends DasTypedObject> extends DbElementImpl<D> implements DasTypedObject {
    Typed(DbDataSourceImpl ds, DbElement parent, D delegate) { super(ds, parent, delegate); }

    @Override
    public @NotNull DasType getDasType() { return myDelegate.getDasType(); }

    @Override
    public boolean isNotNull() { return myDelegate.isNotNull(); }

    @Override
    public @Nullable String getDefault() { return myDelegate.getDefault(); }
  }

  /**
   * Adds no behaviour beyond the base; it only gives the element the DbNamespace interface.
   */
  static final class Namespace extends DbElementImpl<DasNamespace> implements DbNamespace {
    Namespace(DbDataSourceImpl ds, DbElement parent, DasNamespace delegate) { super(ds, parent, delegate); }
  }

  static final class Table extends DbElementImpl<DasTable> implements DbTable {
    Table(DbDataSourceImpl ds, DbElement parent, DasTable delegate) { super(ds, parent, delegate); }

    @Override
    public boolean isSystem() { return myDelegate.isSystem(); }

    @Override
    public boolean isTemporary() { return myDelegate.isTemporary(); }
  }

  static final class Column extends Typed<DasColumn> implements DbColumn {
    Column(DbDataSourceImpl ds, DbElement parent, DasColumn delegate) { super(ds, parent, delegate); }

    @Override
    public short getPosition() { return myDelegate.getPosition(); }
  }

  static final class Key extends DbElementImpl<DasTableKey> implements DbTableKey {
    Key(DbDataSourceImpl ds, DbElement parent, DasTableKey delegate) { super(ds, parent, delegate); }

    @Override
    public boolean isPrimary() { return myDelegate.isPrimary(); }

    /**
     * Column refs are retyped through ref, so the names pass through unchanged.
     */
    @Override
    public @NotNull MultiRef<? extends DasTypedObject> getColumnsRef() { return ref(myDelegate.getColumnsRef()); }
  }

  static final class ForeignKey extends DbElementImpl<DasForeignKey> implements DasForeignKey {
    ForeignKey(DbDataSourceImpl ds, DbElement parent, DasForeignKey delegate) { super(ds, parent, delegate); }

    @Override
    public @NotNull MultiRef<? extends DasTypedObject> getColumnsRef() { return ref(myDelegate.getColumnsRef()); }

    @Override
    public @Nullable String getRefTableName() { return myDelegate.getRefTableName(); }

    @Override
    public @NotNull MultiRef<? extends DasTypedObject> getRefColumns() { return ref(myDelegate.getRefColumns()); }
  }

  static final class Index extends DbElementImpl<DasIndex> implements DasIndex {
    Index(DbDataSourceImpl ds, DbElement parent, DasIndex delegate) { super(ds, parent, delegate); }

    @Override
    public @NotNull MultiRef<? extends DasTypedObject> getColumnsRef() { return ref(myDelegate.getColumnsRef()); }

    @Override
    public boolean isUnique() { return myDelegate.isUnique(); }
  }

  static final class Routine extends DbElementImpl<DasRoutine> implements DasRoutine {
    Routine(DbDataSourceImpl ds, DbElement parent, DasRoutine delegate) { super(ds, parent, delegate); }

    @Override
    public @NotNull Iterable<? extends DasArgument> getArguments() {
      return JBIterable.from(myDelegate.getArguments()).map(a -> (DasArgument)wrap(a));
    }

    /**
     * Each argument is wrapped through wrapAnywhere; the cast relies on create having picked
     * Argument for it. A missing return argument gives null, since wrap keeps null.
     */
    @Override
    public @Nullable DasArgument getReturnArgument() { return (DasArgument)wrap(myDelegate.getReturnArgument()); }
  }

  static final class Argument extends Typed<DasArgument> implements DasArgument {
    Argument(DbDataSourceImpl ds, DbElement parent, DasArgument delegate) { super(ds, parent, delegate); }

    @Override
    public boolean isVariadic() { return myDelegate.isVariadic(); }

    @Override
    public boolean isDefaulted() { return myDelegate.isDefaulted(); }

    @Override
    public short getPosition() { return myDelegate.getPosition(); }
  }

  static final class Synonym extends DbElementImpl<DasSynonym> implements DasSynonym {
    Synonym(DbDataSourceImpl ds, DbElement parent, DasSynonym delegate) { super(ds, parent, delegate); }

    /**
     * The target is resolved by the model and then wrapped, so the caller gets the shared PSI
     * element rather than the raw model object.
     */
    @Override
    public @Nullable DasObject resolveTarget() { return wrap(myDelegate.resolveTarget()); }
  }

  static final class UserDefinedType extends Typed<DasUserDefinedType> implements DasUserDefinedType {
    UserDefinedType(DbDataSourceImpl ds, DbElement parent, DasUserDefinedType delegate) { super(ds, parent, delegate); }

    @Override
    public @NotNull DasType getSelfDasType() { return myDelegate.getSelfDasType(); }
  }
}
