// Stand-in for the maker's core library: the logger type of CS.log.
package com.transsion.common.log;

public interface ILog {
    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
