package com.u6u.client.bargain;

/**
 * 独立界面(不在MainActivity标签页中)的基类
 */
public abstract class BaseActivity extends AbstractActivity {
}
