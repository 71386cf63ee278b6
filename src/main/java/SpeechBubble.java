/*
 * Draws a rounded text bubble with word-wrapped text, an optional scroll bar and a small companion
 * image below it, and scrolls it in response to game actions. The constructor fixes the font,
 * colors and padding, and loads the image. paint re-wraps the whole text on every call, works out
 * how many lines fit, corrects scrollOffset and draws only the visible slice. scrollBy only moves
 * scrollOffset; the next paint enforces the lower end of the text.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpeechBubble
{
  private String text;
  private int textColor, scrollColor, padding, lineHeight, visibleLines;
  private int scrollOffset;
  private Font font;
  private Image companionImage = null;
  private int alertMode;//1 draws the text in red and centered
  private int centered;//0 for left aligned, 1 for centered

  public SpeechBubble( String text, int alertMode )
  {
    this.text = text;
    this.alertMode = alertMode;
    // alertMode values other than 0 or 1 leave centered at its default of 0.
    if( this.alertMode == 0 ) centered = 0;
    else if( this.alertMode == 1 ) centered = 1;

    padding = 5;
    textColor = Game.textColor;
    scrollColor = Game.scrollBarColor;
    // Stays -1 until the first paint computes how many lines fit.
    visibleLines = -1;
    scrollOffset = 0;
    font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL );
    lineHeight = font.getHeight();

    try
    {
      // If loading fails, companionImage stays null and paint skips the image.
      companionImage = Image.createImage( "/companion.png" );
    }
    catch( Exception e )
    {}
  }

  // splits the text into lines at spaces and newlines so each line fits the given width
  private Vector wrapText( String newtext, int width )
  {
    Vector wrappedText = new Vector();
    String delimeter = "\n";
    boolean newlineBreak = false;
    int realspace = 0;
    int lineStartPos = 0;
    int realnewline = 0;
    int lineSize = 0;
    int cutPos = -1;
    StringBuffer newL = new StringBuffer( "" );
    StringBuffer oldL;
    do
    {
      newlineBreak = false;
      cutPos = -1;
      // Stops at the first space or newline, whichever comes first; cutPos includes that character
      // in the word.
      for( int pos = lineStartPos; pos < newtext.length(); pos++ )
      {
        realspace = newtext.charAt( pos );
        if( realspace == ' ' )
        {
          cutPos = pos;
          break;
        }
        realnewline = newtext.charAt( pos );
        if( realnewline == delimeter.charAt( 0 ) )
        {
          cutPos = pos;
          newlineBreak = true;
          break;
        }
      }
      // oldL keeps the line as it was before this word, so if the word overflows, the line that
      // still fit can be emitted.
      oldL = new StringBuffer( newL.toString() );
      // cutPos is -1 when no space or newline is left, and the remainder is taken whole.
      if( cutPos >= 0 )
        newL.append( newtext.substring( lineStartPos, cutPos + 1 ) );
      else
        newL.append( newtext.substring( lineStartPos ) );
      lineSize = font.stringWidth( newL.toString() );
      // Allows for padding on both sides plus 3 px for the scroll bar; with width 150 and padding
      // 5, lines reaching 137 px wrap.
      if( lineSize >= width - ( 2 * padding ) - 3 )
      {
        wrappedText.addElement( oldL.toString() );
        if( cutPos >= 0 )
          newL = new StringBuffer( newtext.substring( lineStartPos, cutPos + 1 ) );
        else
          newL = new StringBuffer( newtext.substring( lineStartPos ) );
      }
      // A newline ends the current line at once, including the newline character itself.
      if( newlineBreak == true )
      {
        wrappedText.addElement( newL.toString() );
        newL = new StringBuffer( "" );
      }
      lineStartPos = cutPos + 1;
    }
    while( cutPos >= 0 );
    // The trailing partial line is always added, so the result has at least one element even for
    // empty text.
    wrappedText.addElement( newL.toString() );
    return wrappedText;
  }

  public final void paint( Graphics g, int xi, int yi, int width, int height )
  {
    // The 30 px kept below the bubble is where the companion image is drawn.
    int ySize = height - 30;
    int xSize = width;
    if( ySize > GameState.screenHeight - 20 ) ySize = GameState.screenHeight - 20;
    if( xSize > GameState.screenWidth - 20 ) xSize = GameState.screenWidth - 20;
    // With ySize 100, padding 5 and lineHeight 12, this gives 90 / 14 = 6 lines.
    visibleLines = ( ySize - ( 2 * padding ) ) / ( lineHeight + 2 );
    Vector buf = wrapText( text, xSize - ( 2 * padding ) );

    // scrollBy can push the offset past the last page; each paint pulls it back by one step.
    if( scrollOffset + visibleLines > buf.size() && buf.size() > visibleLines )scrollOffset--;
    // show fewer lines when the text is shorter than the bubble
    int showedLines =
      ( buf.size() <= visibleLines ) ? ( buf.size() ) :
      ( visibleLines );
    if( buf.size() <= visibleLines ) scrollOffset = 0;
    int ySizeAdjusted =
      ( showedLines * ( lineHeight + 2 ) ) + ( 2 * padding );

    g.setColor( 12632256 );
    g.fillRoundRect( xi - 1, yi - 1, xSize + 3, ySizeAdjusted + 3, 10, 10 );
    g.setColor( 16777088 );
    g.fillRoundRect( xi, yi, xSize, ySizeAdjusted, 10, 10 );
    g.setColor( 0 );
    g.drawRoundRect( xi, yi, xSize, ySizeAdjusted, 10, 10 );

    int bsOffset = 0;
    int bsThickness = 0;
    if( buf.size() == 0 )
    {
      bsOffset = 0;
      bsThickness = ySizeAdjusted - 1;
    }
    else
    {
      if( visibleLines <= buf.size() )
      {
        // The thumb is scaled by the visible share of lines; 6 of 12 lines in a 94 px bubble give
        // 47 px, and scrollOffset 3 places it 94 * 3 / 12 = 23 px down.
        bsThickness = ( ySizeAdjusted * visibleLines ) / buf.size();
      }
      else
      {
        bsThickness = ySizeAdjusted - 1;
      }
      bsOffset = ( ySizeAdjusted * scrollOffset ) / buf.size();
    }

    int y2 = yi + padding;

    if( visibleLines < buf.size() )
    {
      g.setColor( 0 );
      g.drawLine( xi + xSize - 3, yi, xi + xSize - 3, yi + ySizeAdjusted );
      g.setColor( scrollColor );
      g.fillRect( xi + xSize - 2, yi + bsOffset + 1, 2, bsThickness );
    }

    // The font and clip are saved because each line narrows the clip and sets its own font.
    Font saveFont = g.getFont();

    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();

    if( companionImage != null )
    {
      // Clipping limits the image to a 35x30 area just below the bubble's right edge.
      g.clipRect( xi + xSize - 40, yi + ySizeAdjusted, 35, 30 );
      g.drawImage( companionImage, xi + xSize - 40, yi + ySizeAdjusted, 0 );
      g.setClip( clipX, clipY, clipWidth, clipHeight );
    }

    for( int i = scrollOffset; ( ( i < scrollOffset + visibleLines ) && ( i < buf.size() ) ); i++ )
    {
      int xpad = xi + padding;
      // This per-line clip keeps overlong text from spilling outside its row.
      g.clipRect( xpad, y2, xSize, lineHeight + 2 );
      g.setColor( textColor );
      if( alertMode == 1 ) g.setColor( 0xFF0000 );
      String str = ( String ) buf.elementAt( i );
      if( centered == 1 )
      {
        // Centering uses the full bubble width and ignores padding.
        xpad = xi + ( xSize - font.stringWidth( str ) ) / 2;
      }
      g.setFont( font );
      g.drawString( str, xpad, y2 + 2, Graphics.TOP | Graphics.LEFT );
      g.setClip( clipX, clipY, clipWidth, clipHeight );
      y2 += ( lineHeight + 2 );
    }
    g.setColor( 0 );
    g.setFont( saveFont );
  }

  public final void scrollBy( int direction )
  {
    switch( direction )
    {
      // direction is a Canvas game action; only UP and DOWN have an effect.
      case Canvas.UP:
        scrollOffset--;
        if( scrollOffset < 0 ) scrollOffset = 0;
        break;
      case Canvas.DOWN:
        // There is no upper bound here; paint corrects overshoot against the wrapped line count.
        scrollOffset++;
        break;
    }
  }
}
