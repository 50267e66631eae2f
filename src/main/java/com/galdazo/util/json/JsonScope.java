package com.galdazo.util.json;

/**
 * Scope of the json document,
 * it represent the current state of the parser
 */
enum JsonScope {
    /**
     * Each constant is the kind of container the parser is currently inside.
     */
    EMPTY_ARRAY,
    NONEMPTY_ARRAY,
    EMPTY_OBJECT,
    /**
     * Inside an object, after a name and before its value.
     */
    DANGLING_NAME,
    NONEMPTY_OBJECT,
    EMPTY_DOCUMENT,
    NONEMPTY_DOCUMENT,
    CLOSED
}
