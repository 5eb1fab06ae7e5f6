/*
 * Keeps a registry of planted Tree objects and offers logging entry points. The tree-control
 * methods and the argument-less log methods do nothing. Only d, i and e with a message and
 * arguments, and e with a Throwable, write to android.util.Log under the tag LogHub.
 */
package com.garvolio.infrastructure.log;

import android.util.Log;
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

	private static final Tree selfTree = new Tree() {
	};

	final static List<Tree> trees = new CopyOnWriteArrayList<Tree>();

	final static SparseBooleanArray debugTreeIndexes = new SparseBooleanArray();

	public static void plant(Tree tree) {
		if (tree == selfTree) {
			throw new IllegalArgumentException("Cannot plant Timber into itself.");
		}

		if (tree instanceof DebugTree) {
			// Records the position the tree is about to take, so the third tree planted is stored
			// at index 2. Nothing here removes from either collection, so the two stay in step.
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

	// Log calls whose arguments the build stripped: they stay as no-ops, like the tree methods.

	public static void log() { }

	public static void d() { }

	public static void debug() { }

	public static void logDetail() { }

	public static void error() { }

	public static void logError() { }

	public static void i() { }

	public static void v() { }

	public static void e() { }

	public static void info() { }

	public static void warn() { }

	public static void verbose() { }

	public static void all() { }

	public static void trace() { }

	public static void printObjects() { }

	public static void view() { }

	public static void logResponse() { }

	private static final LogHub instance = new LogHub();

	public static LogHub getInstance() {
		return instance;
	}

	// Log calls that kept their arguments go to android.util.Log; the message is a format string
	// for the args, as in "uploadImage onFailure, %d | %s".

	private static final String TAG = "LogHub";

	private static String format(String message, Object... args) {
		if (message == null) {
			return "null";
		}
		// Without arguments the message is returned as is, so a literal percent sign survives. A
		// bad pattern such as %d with a string also returns the raw message. For "%d | %s" with 3
		// and x the result is 3 | x.
		if (args == null || args.length == 0) {
			return message;
		}
		try {
			return String.format(message, args);
		} catch (RuntimeException e) {
			return message;
		}
	}

	public static void d(String message, Object... args) {
		Log.d(TAG, format(message, args));
	}

	public static void i(String message, Object... args) {
		Log.i(TAG, format(message, args));
	}

	public static void e(String message, Object... args) {
		Log.e(TAG, format(message, args));
	}

	public static void e(Throwable t) {
		// A null throwable is logged as the text null with no stack trace.
		Log.e(TAG, t == null ? "null" : t.getMessage(), t);
	}

}
