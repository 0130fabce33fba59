/*
 * Holds XlsPaper pages in an ordered list with a separate size counter and hands them out through
 * a consuming iterator. add appends a page and raises the count. The iterator always reads index
 * 0, and its remove deletes that element and lowers the count, so the working loop is next, then
 * remove, until hasNext turns false. clear closes any open file or input stream and resets the
 * list, the count and the limit flag.
 */
package kd.bos.print.core.ctrl.print.xls.output;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.print.core.ctrl.print.xls.widget.XlsPaper;

import org.apache.log4j.Logger;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class XlsNodeContainer {
    private int _limit = 10;
    private List _nodeCache;
    private int _size = 0;
    private XMLOutputter _outputter;
    private SAXBuilder _sb;
    private RandomAccessFile _file;
    private Logger _log = Logger.getLogger(XlsNodeContainer.class);
    private boolean _reachLimit = false;
    private FileInputStream _is = null;

    /**
     * The count is used as the list's initial capacity and is also stored as the limit.
     */
    public XlsNodeContainer(int count) {
        _limit = count;
        _nodeCache = new ArrayList(count);
    }

    /**
     * 将XlsPaper add进来
     *
     * @param node XlsPaper
     */
    public void add(XlsPaper node) {
        _nodeCache.add(node);
        _size++;
    }

    /**
     * 清空缓存，并关闭文件
     */
    public void clear() {
        try {

            if (_file != null) {
                _file.close();
                _file = null;

            }
            if (_is != null) {
                _is.close();
            }
            _size = 0;
            _nodeCache.clear();
            _reachLimit = false;
        } catch (IOException e) {
            _log.error("XlsNodeContainer clear faild");
        }
    }

    /**
     * 返回一个迭代器，每次取当前位置的元素，remove后由下一个元素顶上
     *
     * @return 返回iterator
     */
    public Iterator iterator() {
        return new Iterator() {
            // This index never moves. Without a call to remove, next keeps returning the first
            // page and hasNext stays true.
            private int _currentIndex = 0;

            @Override
            public boolean hasNext() {
                return _size > 0;
            }

            @Override
            public Object next() {
                Object obj = null;
                obj = XlsNodeContainer.this._nodeCache.get(_currentIndex);
                return obj;
            }

            @Override
            public void remove() {
                XlsNodeContainer.this._nodeCache.remove(_currentIndex);
                XlsNodeContainer.this._size--;
            }
        };
    }

    /**
     * 返回当前XlsNodeContainer中数据集个数
     *
     * @return 返回size
     */
    public int size() {
        return _size;
    }
}
