package com.nortetix.supercontainer.plugin;

/**
 * Stand-in for SuperContainer's client library: the checked exception its calls declare when the
 * client is not licensed. The stand-in has no licensing of its own and never throws it.
 */
public class UnlicensedException extends Exception {
}
