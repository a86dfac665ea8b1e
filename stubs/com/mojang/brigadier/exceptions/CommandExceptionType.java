// Stand-in for Mojang's Brigadier: marker for the kinds of command syntax errors.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
