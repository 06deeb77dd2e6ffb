// Stand-in for the IDE platform type FileASTNode.
package com.intellij.lang;

public interface FileASTNode extends ASTNode {
}
