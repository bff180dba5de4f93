/*
 * An EditText that treats three kinds of text as whole units: a gray leading tip string, "@nick "
 * mentions tracked in the nicks list, and any text marked with an Annotation whose key is
 * "uneditableFlag". The tip is itself marked this way. onSelectionChanged routes every cursor move
 * through any registered interceptors and then through checkSelection, which pushes the cursor out
 * of the tip and out of marked ranges. dispatchKeyEvent turns a backspace next to one of these
 * units into deletion of the whole unit. Overrides of setText, setGravity and onMeasure retry with
 * plain text when the framework throws ArrayIndexOutOfBoundsException.
 */
package com.m4399.forums.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.text.Annotation;
import android.text.Editable;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

import com.m4399.forums.R;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.text.SpannableStringBuilder;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义EditText，支持@的删除，默认显示提示
 */
public class CustEditText extends EditText {

  /**
   * Set once setUneditableSpans marks any text. Cleared by dispatchKeyEvent only when the
   * Annotation span it deletes was the only one in the text.
   */
  private boolean uneditable;

  private ArrayList<String> nicks = new ArrayList<>();

  /**
   * The current leading tip string, or null; checkSelection clears it once the text no longer
   * contains it.
   */
  private String tips;

  private ArrayList<SelectionInterceptor> selectionListeners;

  public interface SelectionInterceptor {
    boolean interceptSelection(int selStart, int selEnd);
  }

  public CustEditText(Context context) {
    this(context, null);
  }

  public CustEditText(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.editTextStyle);
  }

  public CustEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
  }

  /**
   * 检测当前选中的光标位置，光标只能选中除提示语之外的文字
   *
   * @param cursorStart 光标开始位置
   * @param cursorEnd 光标结束位置
   */
  private void checkSelection(int cursorStart, int cursorEnd) {
    MyLog.verbose("selStart:{},selEnd:{}", cursorStart, cursorEnd);

    // Negative positions mean there is no selection, and they would break the range checks below.
    if(cursorStart < 0 || cursorEnd < 0 ) {
      return;
    }

    String str = getText().toString() ;

    if(StringUtils.isBlank(str)) {
      return;
    }

    int strStart = 0 ;
    int strEnd = 0 ;

    // Orders the two ends, since a selection dragged backwards arrives with start after end.
    if(cursorStart < cursorEnd) {
      strStart = cursorStart;
      strEnd = cursorEnd ;
    } else {
      strStart = cursorEnd;
      strEnd = cursorStart ;
    }

    int resetStart = strStart ;
    int resetEnd = strEnd ;

    // 提示语光标判断
    if(StringUtils.isNotBlank(this.tips)) {
      if(str.contains(tips)) {
        int tipsLen = tips.length() ;
        // Moves any cursor or selection that touches the tip to just after it. For tips of length
        // 8: (3,3) becomes (8,8) and (3,12) becomes (8,12). setSelection calls onSelectionChanged
        // again, and that second pass leaves the result alone because both ends are now at or past
        // the tip.
        if(strStart < tipsLen || strEnd < tipsLen) {
          resetStart = tipsLen ;
          resetEnd = tipsLen ;
          if(strEnd >= tipsLen) {
            resetEnd = strEnd ;
          }

          this.setSelection(resetStart, resetEnd);
          MyLog.verbose("tips cursorStart:{},cursorEnd:{} ; strStart :{},strEnd:{}; reset to resetStart:{},resetEnd;{}",
              strStart, strEnd, 0, tipsLen, resetStart, resetEnd);
          return;
        }
      } else {
        tips = null ;
      }
    }

    // 不可编辑内容光标判断
    if(uneditable) {
      Editable editable = getText() ;
      int editableLenght = editable.length() ;

      Object[] spans = editable.getSpans(0, editableLenght, Annotation.class);
      int spansLen = spans.length ;
      Annotation uneditableAnnotation = null ;
      for(int i = 0 ; i < spansLen ; i++) {
        Annotation annotation = (Annotation)spans[i] ;
        String key = annotation.getKey() ;
        if("uneditableFlag".equals(key)) {
          //含有不可编辑标识的内容
          uneditableAnnotation = annotation ;
          int start = editable.getSpanStart(uneditableAnnotation) ;
          int end = editable.getSpanEnd(uneditableAnnotation) ;

          // Marked spans that lie wholly before or after the selection are skipped.
          if( (strStart < start && strEnd < start) || (strStart > end && strEnd > end) ) {
            continue;
          }

          // A bare cursor on either edge of a span is allowed, so typing can happen right before
          // or after it.
          if(strStart == strEnd && ( strStart == start || strStart == end)) {
            return;
          }

          if(strStart == end) {
            continue;
          }

          // Otherwise, for a span [5,10] the selection is pushed out: (3,7)→(3,5), (3,12)→(10,12),
          // (6,8)→(10,10), (6,12)→(10,12). Any other overlap, such as (5,7), collapses to the span
          // start (5,5).
          resetStart = start ;
          resetEnd = start ;
          if(strStart < start && strEnd < end) {
            resetStart = strStart ;
            resetEnd = start ;
          } else if(strStart < start && strEnd > end) {
            resetStart = end ;
            resetEnd = strEnd ;
          } else if(strStart > start && strEnd < end) {
            resetStart = end ;
            resetEnd = end ;
          } else if(strStart > start && strEnd > end) {
            resetStart = end ;
            resetEnd = strEnd ;
          }

          if(resetStart > end || resetEnd > end || resetStart < 0 || resetEnd < 0) {
            continue;
          }

          this.setSelection(resetStart, resetEnd);
          MyLog.verbose(" cursorStart:{},cursorEnd:{} ; strStart :{},strEnd:{}; reset to resetStart:{},resetEnd;{}",
              strStart, strEnd, start, end, resetStart, resetEnd);

          // Only the first span that needs a correction is handled; the setSelection above
          // re-enters this method to check the rest.
          break ;
        }
      }

    }

    
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    int keyCode=event.getKeyCode();

    MyLog.verbose("keyCode :{}, KeyEvent:{}",keyCode, event);

    // Only the key-down of a backspace is handled; everything else, and any backspace that no
    // stage consumes, goes to the default handling.
    if( keyCode == KeyEvent.KEYCODE_DEL) {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        // 删除提示语
        if (StringUtils.isNotBlank(this.tips)) {
          int cursorPosition = this.getSelectionStart();
          Editable editable = getText();
          String preText = editable.toString().substring(0, cursorPosition);

          MyLog.verbose("SelectionStart :{}, tips:{},before:{}",cursorPosition, tips, preText);

          // The tip is removed as a whole only when the cursor sits exactly at its end, e.g. tips
          // "Re A:" with the cursor at 5.
          if (tips.equals(preText)) {
            editable.delete(0, cursorPosition);
            this.setSelection(editable.length());
            this.tips = null;
            return true;
          }
        }

        // 删除@
        if (!CollectionsUtil.isEmpty(nicks)) {
          int cursorPosition = this.getSelectionStart();
          Editable editable = getText();
          String preText = editable.toString().substring(0, cursorPosition);
          // Finds the mention that ends at the cursor. In "hi @bob " with the cursor at 8, sPos is
          // 3 and the trimmed "bob" is a known nick, so "@bob " is deleted and "bob" leaves the
          // list.
          int sPos = preText.lastIndexOf('@');
          if (sPos == -1 || sPos == (preText.length() - 1))
            return super.dispatchKeyEvent(event);
          String sCur = preText.substring(sPos + 1).trim();
          if (nicks.contains(sCur)) {
            nicks.remove(sCur);
            editable.delete(sPos, cursorPosition);
            return true;
          }
        }

        // 删除不可编辑内容
        if (uneditable) {
          Editable editable = getText();
          Object[] spans = editable.getSpans(0, editable.length(), Annotation.class);
          int cursorPosition = this.getSelectionStart();

          for (Object span : spans) {
            Annotation annotation = (Annotation) span;
            String key = annotation.getKey();
            if ("uneditableFlag".equals(key)) {
              //含有不可编辑标识的内容
              int start = editable.getSpanEnd(annotation);
              if (start == cursorPosition) {
                int end = cursorPosition;
                editable.delete(end - annotation.getValue().length(), cursorPosition);
                // spans counts every Annotation span of any key, so the flag is cleared only when
                // that one span was the last Annotation left.
                if (spans.length == 1) {
                  uneditable = false;
                }
                return true;
              }
            }
          }
        }
      }
    }


    return super.dispatchKeyEvent(event);
  }

  /**
   * Drops nicks whose text no longer appears, stepping i back after each removal so the shifted
   * next element is not skipped. It returns the field's own list, not a copy.
   */
  public ArrayList<String> getNicks() {
    String str = getText().toString();
    for (int i = 0; i < nicks.size(); i++) {
      if (!str.contains(nicks.get(i))) {
        nicks.remove(i--);
      }
    }
    return nicks;
  }

  public String getTips() {
    return tips;
  }
  
  @Override
  public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
    // Any exception from the framework here is swallowed, leaving the node info as far as super
    // filled it.
    try {
      super.onInitializeAccessibilityNodeInfo(info);
    } catch (Exception e) {
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    try {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    } catch (ArrayIndexOutOfBoundsException e) {
      // The retry replaces the content with a plain String, so the tip color and all Annotation
      // spans are lost.
      setText(getText().toString());
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  @Override
  protected void onSelectionChanged(int selStart, int selEnd) {

    // Interceptors run in the order they were added; the first one returning true stops the rest
    // and skips checkSelection.
    if(this.selectionListeners != null) {
      for(SelectionInterceptor selectionInterceptor : selectionListeners) {
        boolean doIntercept = selectionInterceptor.interceptSelection(selStart, selEnd) ;
        if(doIntercept) {
          return;
        }
      }
    }
    this.checkSelection(selStart, selEnd);
  }

  @Override
  public void setGravity(int gravity) {
    try {
      super.setGravity(gravity);
    } catch (ArrayIndexOutOfBoundsException e) {
      setText(getText().toString());
      super.setGravity(gravity);
    }
  }

  @Override
  public void setText(CharSequence text, BufferType type) {
    try {
      super.setText(text, type);
    } catch (ArrayIndexOutOfBoundsException e) {
      // Falls back to the plain-string overload, which re-enters this method with a String and so
      // drops any spans in text.
      setText(text.toString());
    }
  }

  public void setTips(int res, Object... args) {
    // Resource ids below 1 are ignored.
    if (res < 1)
      return;
    Editable editable = getText();
    String str = editable.toString();
    // An old tip is deleted from the front only while the text still contains it, so tips never
    // stack.
    if (StringUtils.isNotBlank(tips) && str.contains(tips)) {
      editable.delete(0, tips.length());
    }
    Resources resources = getContext().getResources();
    tips = resources.getString(res, args);
    SpannableStringBuilder sb = new SpannableStringBuilder(tips);
    int color = resources.getColor(R.color.m4399_hui_999999);
    sb.setSpan(new ForegroundColorSpan(color), 0, tips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    editable.insert(0, sb);
    
    // Every occurrence of the new tip string in the text is marked uneditable, not just the
    // leading one.
    setUneditableSpans(null, tips);
  }
  
  /**
   * 添加内容选定监听器
   * @param selectionInterceptor
   */
  public void addSelectionInterceptor(SelectionInterceptor selectionInterceptor) {
    if(this.selectionListeners == null) {
      this.selectionListeners = new ArrayList<SelectionInterceptor>() ;
    }

    this.selectionListeners.add(selectionInterceptor) ;
  }
  
  public void updateNicks(ArrayList<String> nicksBarsed) {
    Editable editable = getText();
    if (!CollectionsUtil.isEmpty(nicks)) {
      StringBuilder sb = new StringBuilder(16);
      String str = editable.toString();
      for (int i = 0; i < nicks.size(); i++) {
        String nick = nicks.get(i);
        if (nicksBarsed.contains(nick)) {
          nicksBarsed.remove(nick);
        } else {
          nicks.remove(i--);
          sb.append('@').append(nick).append(' ');
          int index = str.indexOf(sb.toString());
          sb.setLength(0);
          if (index >= 0) {
            // Deletes '@', the nick and the trailing space, then refreshes str so later index
            // searches see the shortened text.
            editable.delete(index, index + nick.length() + 2);
            str = editable.toString();
          }
        }
      }
    }
    if (CollectionsUtil.isEmpty(nicksBarsed))
      return;
    nicks.addAll(nicksBarsed);
    Resources resources = getContext().getResources();
    StringBuilder sb = new StringBuilder(nicksBarsed.size() * 8);
    for (String nick : nicksBarsed)
      sb.append('@').append(nick).append(' ');
    SpannableStringBuilder str = new SpannableStringBuilder(sb.toString());
    
    ForegroundColorSpan fcs =
        new ForegroundColorSpan(resources.getColor(R.color.m4399_hui_999999));
    str.setSpan(fcs, 0, sb.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    editable.insert(getSelectionStart(), str);

  }

  public void removeTips() {
    Editable editable = getText();
    if (editable == null || tips == null)
      return;
    int length = tips.length();
    // Deletes the first tips.length() chars, assuming the tips still lead the text, and clears the
    // tips field.
    editable.delete(0, length);
    tips = null;
  }

  /**
   * 添加不可编辑文字内容
   *
   * @param uneditables
   */
  public void setUneditableSpans(Editable editable, List<String> uneditables) {

    if(uneditables == null || uneditables.size() == 0) {
      return ;
    }

    if(editable == null) {
      editable = getText() ;
    }

    // An empty or blank text has nothing to mark, so the call is ignored with a warning.
    if(StringUtils.isBlank(editable)) {
      MyLog.warn("text content is blank , ignore setting uneditable span") ;
      return ;
    }

    String editableStr = editable.toString() ;
    for(String uneditable : uneditables) {
      int fromIndex = 0 ;
      int indexOf = editableStr.indexOf(uneditable) ;
      // Marks every non-overlapping occurrence by searching again from each match's end; the
      // search runs on a snapshot string, which still matches because spans do not change the
      // characters. The annotation value is the matched text, which the backspace handling relies
      // on for its length.
      while(indexOf != -1) {
        int end = indexOf + uneditable.length() ;
        editable.setSpan(new Annotation("uneditableFlag", uneditable),
          indexOf, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) ;

        fromIndex = end ;
        indexOf = editableStr.indexOf(uneditable, fromIndex);

        this.uneditable = true ;
      }

    }
  }

  public void setUneditableSpans(Editable editable, String... uneditables) {
    setUneditableSpans(editable, CollectionsUtil.asList(uneditables));

  }
}
