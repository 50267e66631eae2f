package com.galdazo.common;

/**
 * Implementation for controller pattern
 */
public abstract class ControllerBaseActivity<T> extends BaseActivity implements Controller<T> {}
