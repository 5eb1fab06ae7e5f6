package com.garvolio.infrastructure.log;

import android.util.SparseBooleanArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tree registry with no-op log methods.
 */
public final class LogHub {

	public interface Tree {
	}

	public interface DebugTree extends Tree {
	}

	/**
	 * plant rejects only this instance.
	 */
	private static final Tree selfTree = new Tree() {
	};

	final static List<Tree> trees = new CopyOnWriteArrayList<Tree>();

	final static SparseBooleanArray debugTreeIndexes = new SparseBooleanArray();

	public static void plant(Tree tree) {
		if (tree == selfTree) {
			throw new IllegalArgumentException("Cannot plant Timber into itself.");
		}

		if (tree instanceof DebugTree) {
			// The index is taken before add, so it equals the position the tree will occupy, e.g.
			// 0 for the first tree.
			debugTreeIndexes.append(trees.size(), true);
		}
		trees.add(tree);
	}

	public static void uprootAll() { }

	public static void clearTrees() { }

	public static void flushTrees() { }

	public static void disableTrees() { }

	public static void enableTrees() { }

	public static class NoOpTree implements Tree {
	}

}
