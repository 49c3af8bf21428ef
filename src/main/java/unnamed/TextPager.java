package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 文字的多行分页显示的帮助类，设置文字之后可以直接开始绘制。
 *
 */
public final class TextPager {

    private short maxWidth;
    public short linesPerPage;
    /** 字体设置 */
    private Font font;
    /** 文字绘制的颜色设置 */
    int textColor;
    /** 用于绘制的文字行 */
    public ColoredText[] lines = null;
    public ColoredText currentLine;
    /** 当前行已绘制的字符数 */
    private int charIndex;
    /** 当前绘制的行 */
    public int lineIndex;
    /** 当前绘制的页面第一行 */
    public int firstLine;
    /** 标记绘制停止，应该等待触发 */
    public boolean stopped;
    /** 标志容器绘制到末尾了 */
    public boolean reachedEnd;

    /** 构建一个指定宽高的分页器 */
    public TextPager(int width, int height, Font font) {
        this.lines = null;
        this.maxWidth = (short) width;
        this.linesPerPage = (short) (height / 20);
        this.font = font;
        this.stopped = true;
        this.textColor = 0xFFFFFF;
    }

    /** 设置分页之前调用，用来为显示准备好文字 */
    public final void setText(String[] sourceLines) {

        ColoredText line;
        // 颜色段开始的索引
        int segStart = 0;
        // 颜色段颜色值
        int segColor = 0;
        // 颜色段像素x
        int segX = 0;

        Vector lineList = new Vector();
        line = new ColoredText(this);
        for (int i = 0; i < sourceLines.length; i++) {
            boolean hasOpenSegment = false;
            StringBuffer tempLine = new StringBuffer();
            String originString = sourceLines[i];
            int lineLength = 0;
            int p = 0;
            int lastBreak = 0;

            // 换行模式
            int len = originString.length();
            for (; p < len;) {
                char c = originString.charAt(p);
                if (c == '[' && p + 3 < len) {
                    if (originString.charAt(p + 1) == '/'
                            && (originString.charAt(p + 2) == 'C' || originString.charAt(p + 2) == 'c') && originString.charAt(p + 3) == ']') {
                        // 到了颜色段末尾了，给上一段数据设置完毕之后换断
                        if (hasOpenSegment) {
                            line.addSegment(segX, segColor, originString.substring(segStart, p));
                        }
                        hasOpenSegment = false;
                        p += 4;
                        continue;
                    } else if ((originString.charAt(p + 1) == 'C' || originString.charAt(p + 1) == 'c')
                            && originString.charAt(p + 2) == '=') {
                        int colIdx = -1;
                        for (int j = p + 3; j < p + 3 + 7 && j < len; j++) {
                            if (originString.charAt(j) == ']') {
                                colIdx = j;
                                break;
                            }
                        }
                        if (colIdx != -1) {
                            String colorString = originString.substring(p + 3, colIdx);
                            try {
                                int color = Integer.parseInt(colorString, 16);
                                // 是否需要提前封闭前面的颜色段
                                if (hasOpenSegment) {
                                    line.addSegment(segX, segColor, originString.substring(segStart, p));
                                }
                                segX = this.font.stringWidth(tempLine.toString());
                                segColor = color;
                                // let's coloring!
                                hasOpenSegment = true;
                                p = colIdx + 1;
                                segStart = p;
                                continue;
                            } catch (NumberFormatException e) {
                            }
                        }
                    }
                }

                p += 1;
                // Check the wrap
                int cwidth = this.font.charWidth(c);
                if (lineLength + cwidth > maxWidth) {
                    // 封闭颜色段
                    if (hasOpenSegment) {
                        line.addSegment(segX, segColor, originString.substring(segStart, p - 1));
                        segStart = p - 1;
                        segX = 0;
                    }
                    lastBreak = p - 1;

                    // 封闭当前行
                    line.caption = tempLine.toString();
                    tempLine = new StringBuffer();

                    lineList.addElement(line);
                    line = new ColoredText(this);
                    lineLength = 0;
                }

                tempLine.append(c);

                lineLength += cwidth;
            }
            if (lastBreak < p) {
                // 封闭颜色段
                if (hasOpenSegment) {
                    line.addSegment(segX, segColor, originString.substring(segStart, p));
                }
                // 封闭当前行
                line.caption = tempLine.toString();
                // 将当前段落填入行数组中
                lineList.addElement(line);
                line = new ColoredText(this);
            }//分段单个完成
        }
        // 设置所有的行
        int lineCount = lineList.size();
        this.lines = new ColoredText[lineCount];
        for (int i = 0; i < lineCount; i++) {
            this.lines[i] = (ColoredText) lineList.elementAt(i);
        }

        this.currentLine = null;
        this.lineIndex = 0;
        this.firstLine = 0;
        this.stopped = false;
        this.reachedEnd = false;
        if (lineCount == 0) {
            this.stopped = true;
            this.reachedEnd = true;
        }
    }

     /** 绘制当前页面 */
    public final void paint(Graphics g, int x, int y) {
        if (this.lines == null) {
            return;
        }
        if (this.lines.length == 0) {
            return;
        }
        if (this.lineIndex > this.lines.length) {
            this.lineIndex = this.lines.length;
        }
         // 绘制已经确定的行
        g.setFont(this.font);
        for (int i = this.firstLine; i < this.lineIndex; i++) {
            if (this.lines[i] != null) {
                this.lines[i].paint(g, x, y + 20 * (i - this.firstLine));
            }
        }

        if (this.currentLine != null) {
            // 绘制有颜色分段的当前行
            ColoredText line = this.currentLine;
            int tx = x;
            int ty = y + (this.lineIndex - this.firstLine) * 20;

            // 重新计算长度
            int p = this.charIndex;
            if (line.selected != p) {
                line.anchorY = line.owner.font.stringWidth(line.caption.substring(0, p));
                line.selected = p;
            }
            int tw = line.anchorY;
            // 初始化
            g.setColor(line.owner.textColor);
            int ox = g.getClipX();
            int oy = g.getClipY();
            int ow = g.getClipWidth();
            int oh = g.getClipHeight();
            // 绘制
            g.setClip(tx, ty, tw, 20);
            line.paint(g, tx, ty);
            // 还原
            g.setClip(ox, oy, ow, oh);
        }
    }

    /** 更新文字的显示 */
    public final void advance() {
        if (this.stopped) {
            return;
        }
        if (this.currentLine != null) {
            // 判断是否达到行边界
            if (this.charIndex >= this.currentLine.caption.length()) {
                this.lineIndex++;
                this.currentLine = null;
                // 判断是否达到整个文字的边界了
                if (this.lineIndex >= this.lines.length) {
                    this.reachedEnd = true;
                    this.stopped = true;
                    return;
                }
                // 判断页面的边界
                if (this.lineIndex >= this.firstLine + this.linesPerPage) {
                    this.stopped = true;
                    return;
                }
                // 行数没到边界，开始下一行
                this.currentLine = this.lines[this.lineIndex];
                this.charIndex = 0;
            }
        } else {
            // 刚开始绘制第一行
            this.currentLine = this.lines[this.lineIndex];
            this.charIndex = 0;
        }
        // 开始绘制当前行
        this.charIndex++;
    }

    /** 无条件跳过当前页面 */
    public final void skipPage(){
        // 到达行边界
        this.lineIndex = (this.firstLine+this.linesPerPage);
        this.currentLine = null;
        // 判断到达行边界
        this.stopped = true;
        // 判断是否达到整个文字的边界了
        if (this.lineIndex >= this.lines.length) {
            this.lineIndex = this.lines.length;
            this.reachedEnd = true;
            return;
        }
    }

    /** 滚动到下一页 */
    public final void scrollPage() {
        if (this.firstLine + this.linesPerPage >= this.lines.length) {
            return;
        }
        this.firstLine += this.linesPerPage;
        this.lineIndex = this.firstLine;
        this.currentLine = null;
        this.stopped = false;
        this.reachedEnd = false;
    }

    /** 空的构造 */
    public TextPager() {

    }
    public static String replaceAll(String text, String src, String dsc) {
    String result = "";
    char firstChar = src.charAt(0);
    // 分段位置的索引
    int startIdx = 0;
    for (int i = 0; i < text.length(); i++) {
        // 判断位置字节
        if (text.charAt(i) == firstChar
                && text.regionMatches(false, i, src, 0, src.length())) {
            result = result + text.substring(startIdx, i) + dsc;
            i += src.length() - 1;
            startIdx = i + 1;
        }
    }
    result = result + text.substring(startIdx);
    return result;
    }
}
