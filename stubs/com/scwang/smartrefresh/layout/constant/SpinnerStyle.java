// Stand-in for SmartRefreshLayout 1.x's SpinnerStyle (com.scwang.smartrefresh.layout.constant,
// not served by any registry). The code names one style, under the name it uses; the stand-in
// layout moves every header with the content, whatever style it reports.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    a
}
