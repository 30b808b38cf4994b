import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuBoard {

    boolean visible = false;
    String[] options;//all menu options are here.
	String title;
    Image boardImage ;
    int left,top;
    int prev;
    int idx;
    int nxt;

    public MenuBoard(String[] options) {
        this.options = options;
        this.title = "Bacteria war";
        left = 23;
        top = 37;
        try {
				// If loading fails, the error is ignored and boardImage stays null.
				boardImage = Image.createImage("/menuboard.png");
				
			} catch (IOException e) {

				
			}
    }
	//sets the visibility of the board.
    void setVisible(boolean b) {
        visible = b;
    }
    boolean isVisible() {
        return visible;
    }
	//sets the title of the board if needed.
    public void setTitle(String s) {
        title = s;
    }
	//returns the title of the board if needed.
    public String getTitle() {
        return title;
    }
	void drawMenu(Graphics g,byte pos,byte noOfElements,byte[] choices){
		
		//Position means cursor item.
		//noOfElements is number of elements in the menu that is to be drawn.
		if(noOfElements<=0)
			return;
		if(visible){

			//Board created.
			g.drawImage(boardImage,left,top,Graphics.TOP|Graphics.LEFT);

			//Title of the board.
			g.setColor(0x00000000);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
			g.drawString(title,left+24,top+34,Graphics.TOP|Graphics.LEFT);

			//logic to draw the menu
			//Assuming that the board displays 3 constant option elements.
			//The cursor item is drawn in the middle line, highlighted.
			if(noOfElements>=3){
				// prev, idx and nxt are overwritten on every draw and hold no state between calls.
				prev = pos-1;
				idx = pos;
				nxt = pos+1;
				// Wrap around so the list scrolls in a ring. With 5 elements, pos 0 shows 4 above
				// it, and pos 4 shows 0 below it.
				if(prev<0) prev = noOfElements-1;
				if(nxt>=noOfElements) nxt = 0;
			
				//no need to traverse for each element
				g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
			  
				// choices maps a menu position to an index into options, so each entry must be
				// a valid options index.
				g.drawString(options[choices[prev]],left+16,top+61+1,Graphics.TOP|Graphics.LEFT);
				g.drawString(options[choices[nxt]],left+16,top+90+1,Graphics.TOP|Graphics.LEFT);
				// The highlight colour is set only after prev and nxt are drawn, so they stay
				// black and only the cursor line is blue.
				g.setColor(3, 14, 248);
				g.drawString(options[choices[idx]],left+16,top+78-1,Graphics.TOP|Graphics.LEFT);
			}else{
				// In this branch prev and idx are fixed slots 0 and 1, not neighbours of pos.
				prev = 0;
				idx = 1;
				//Now assuming that noOfElements<=2. 0-based index.
				g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
			
				if(pos==idx){
					//cursor on lower element.
					g.drawString(options[choices[prev]],left+16,top+61+1,Graphics.TOP|Graphics.LEFT);
					g.setColor(3, 14, 248);
					g.drawString(options[choices[idx]],left+16,top+78-1,Graphics.TOP|Graphics.LEFT);
				}else{
					//cursor on upper element.
					g.setColor(3, 14, 248);
					g.drawString(options[choices[prev]],left+16,top+61+1,Graphics.TOP|Graphics.LEFT);
					// Reset to black so the lower line is not drawn in the highlight colour.
					g.setColor(0x00000000);
					if(noOfElements>1)
						g.drawString(options[choices[idx]],left+16,top+78-1,Graphics.TOP|Graphics.LEFT);
				}
			}
			 
			//Soft Button commands.
			g.setColor(0x00000000);
			g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_SMALL));
			g.drawString("Select",left+8,top+117,Graphics.TOP|Graphics.LEFT);
			g.drawString("Back",left+80+10,top+117,Graphics.TOP|Graphics.LEFT);
		}
	}
}
