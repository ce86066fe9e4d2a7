/*
 * Holds and draws one configurable screen item: plain text, a tiled or scrolling image, a filled
 * or outlined rectangle, an image or shape with text, or a panel of up to three loaded Animation
 * objects. load reads a row of short attributes and sets alignment, position, shape and the
 * type-specific data. paint and advance both switch on the type that load sets. A caller passes
 * elapsed milliseconds to advance to step frames and scroll images or text, and calls paint to
 * draw the current state. setX and setY place the item inside its parent's box and carry the text
 * and a panel's children along with it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Position fields (posX, posY), size, visibility and parent come from BaseScreen; paint and
 * advance both do nothing while the item is not visible.
 */
public class DisplayItem 
extends BaseScreen
{
	/**
	 * A sub-mode within a type. In frame stepping, 2 holds the last frame instead of wrapping. For
	 * type 1, 5 scrolls the image vertically and 6 scrolls it horizontally. For text, 1 loops the
	 * scroll and 4 scrolls it once.
	 */
	private byte kind;
	/**
	 * Milliseconds gathered since the last frame step; it returns to 0 on each step and in reset.
	 */
	protected int frameTimer;
	/**
	 * The frame step threshold in milliseconds, 300 after load and changed by resetDelay; text
	 * scrolling also uses it as its 100 ms accumulator.
	 */
	protected int frameDelay;
	/**
	 * Pixels moved per scroll tick, for both image and text scrolling.
	 */
	protected byte speed = 5;
	/**
	 * Holds either up to three image ids for frames, where -1 ends the sequence, or the red, green
	 * and blue of a shape, depending on type.
	 */
	protected short []frameData;
	/**
	 * Index into frameData, or into animations for type 5, of the frame now shown.
	 */
	protected byte frameId;
	
	private String text;
	private int color;
	private Image image;
	
	/**
	 * Frame stepping runs only while this is 0; any other value freezes the current frame.
	 */
	private byte loopTimes;
	private byte type;
	private byte shape;
	
	/**
	 * Graphics anchor bits: one horizontal (LEFT, HCENTER or RIGHT) and one vertical (TOP, VCENTER
	 * or BOTTOM), built by load and tested by setX, setY and glyph drawing.
	 */
	private int alignType;
	private short offsetX;
	private short offsetY;
	/**
	 * Text drawing position; it moves by the same amount as posX and posY whenever setX or setY
	 * runs.
	 */
	private short textX;
	private short textY;
	
	/**
	 * For kind 5, scrollY runs from 0 down to just above minus the image height; for kind 6,
	 * scrollX runs from 0 up to 240.
	 */
	private short scrollX;
	private short scrollY;

	private String glyphText;
	/**
	 * 0 draws image as tiled frames; 1 draws glyphText from a strip of glyph cells.
	 */
	private byte itemType;
	
	private Animation[] animations;
	/**
	 * Width of the scrolling text without markers, from measureWidth; used to tell when the text
	 * has left the item's left edge.
	 */
	private int stringWidth;
	
	/**
	 * Draws by type: 0 text, 1 image frames (or a vertically tiled image for kind 5), 2 shape, 3
	 * frames then text, 4 shape then text, 5 the current animation. Any other type draws nothing.
	 */
	public final void paint( Graphics g )
	{
		if( !isVisible() )
		{
			return;
		}
		
		switch (this.type)
		{
			case 1:
			{
				if( kind == 5 )
				{
					// Copies are stacked one image height apart, starting at scrollY (0 or
					// negative) and continuing while y is below getHeight(). With image height 50
					// and scrollY -20, copies land at -20, 30, 80 and so on, so the area stays
					// filled while the top copy slides up.
					for(int i=scrollY;i<getHeight();i+=image.getHeight())
					{
						g.drawImage(image,getX(),i,Graphics.TOP | Graphics.LEFT);
					}
				}
				else
				{
					drawFrames(g);
				}
			} break;
			
			case 2:
			{
				drawShape(g);
			} break;
			
			case 3:
			{
				drawFrames( g );
				// Text is drawn after the frames so that it lies on top.
				drawText( g );
			} break;
			
			case 4:
			{
				drawShape( g );
				drawText( g );
			} break;
			
			case 0:
			{
				drawText( g );
			} break;
			
			case 5:
			{
				// Only the animation at frameId is drawn; an empty slot draws nothing.
				if(this.animations[this.frameId] != null)
				{
					this.animations[this.frameId].draw(g);
				}
			}break;
		}
	}

	/**
	 * Moves time forward by flushInterval milliseconds. It steps frames for types 1, 3 and 5,
	 * scrolls the image for kinds 5 and 6 of type 1, and scrolls text for types 0 and 3. Types 2
	 * and 4 change nothing here.
	 */
	public void advance( int flushInterval )
	{
		if( !isVisible() )
		{
			return;
		}
		
		switch (this.type)
		{
			case 1:
			{
				// Stepping needs loopTimes 0 and a second frame; a frameData[1] of -1 means a
				// single still image. Past the end, or on reaching -1, frameId either stays on the
				// last frame (kind 2) or wraps to 0. With frames {10, 11, -1}, kind 0 shows 10,
				// 11, 10, 11 and kind 2 shows 10, 11, 11.
				if( this.loopTimes == 0 && this.frameData[1] != -1 )
				{
					this.frameTimer += flushInterval;
					if (this.frameTimer >= this.frameDelay)
					{
						this.frameTimer = 0;
						frameId++;
						if(frameId >= this.frameData.length || frameData[frameId] == -1)
						{
							if( this.kind == 2 )
							{
								frameId --;
							}
							else
							{
								frameId = 0;
							}
						}
						
						// The image is fetched again from the cache on every step, even when kind
						// 2 keeps the same frame.
						loadFrame(this.frameData[frameId]);
					}
				}
				
				// kinds 5 and 6 scroll the image, sharing frameDelay as their timer
				if( kind >= 5 )
				{
					frameDelay += flushInterval;
					if(frameDelay >= 100)
					{
						switch(kind)
						{
							case 5:
							{
								// scrollY only moves while it is above -(image height) + speed.
								// With height 50 and speed 5 it runs 0, -5, ..., -45 and then
								// returns to 0, where the next copy lines up.
								if( scrollY > -image.getHeight() + speed)
								{
									scrollY -= speed;
								}
								else
									scrollY = 0;
							}break;
							
							case 6:
							{
								// With speed 5 it goes 0, 5, ..., 240, then back to 0.
								if( scrollX < 240 )
								{
									scrollX += speed;
								}
								else
									scrollX = 0;
							}break;
						}
						
						// Resetting to 0 rather than subtracting 100 drops any leftover
						// milliseconds from the tick.
						frameDelay = 0;
					}
				}
			} break;
			
			case 5:
			{
				// Type 5 needs at least a second animation in animations[1] before it steps; an empty
				// slot ends the sequence the same way -1 does in frameData.
				if( this.loopTimes == 0 && this.animations[1] != null )
				{
					this.frameTimer += flushInterval;
					if (this.frameTimer >= this.frameDelay)
					{
						this.frameTimer = 0;
						frameId++;
						// The same hold-or-wrap rule as for frameData, applied to the three
						// animation slots.
						if(frameId >= this.animations.length || this.animations[this.frameId] == null)
						{
							if( this.kind == 2 )
							{
								frameId --;
							}
							else
							{
								frameId = 0;
							}
						}
					}
				}
				
				// Every loaded animation is updated on each call, not only the one shown, and each
				// receives frameDelay, the step threshold, rather than flushInterval.
				for( int i=0; i<this.animations.length; i++ )
				{
					if( this.animations[i] != null )
						animations[i].update( this.frameDelay );
				}
			}break;
			
			case 3:
			{
				if( this.loopTimes == 0 && this.frameData[1] != -1 )
				{
					this.frameTimer += flushInterval;
					if (this.frameTimer >= this.frameDelay)
					{
						this.frameTimer = 0;
						frameId++;
						if(frameId >= this.frameData.length || frameData[frameId] == -1)
						{
							if( this.kind == 2 )
							{
								frameId --;
							}
							else
							{
								frameId = 0;
							}
						}
						
						loadFrame(this.frameData[frameId]);
					}
				}
			}
			
			// Type 3 also reaches this case, since its case has no break, so its text scrolls the
			// way type 0's does.
			case 0:
			{
				this.advanceScroll( flushInterval );
			} break;
			
			case 4:
			{
			
			} break;
		}
	}

	/**
	 * Configures the item from one attribute row: [1] loopTimes, [2] type, [3] horizontal and [4]
	 * vertical alignment, [5] and [6] x and y offsets, [9] shape, [10] text id (or kind, for type
	 * 1), and [11] to [13] frame ids, shape colour or animation ids. A type outside 0 to 5 returns
	 * false, and the fields set before the type switch stay as set.
	 */
	public boolean load( short []attrs )
	{
		setVisible(true);
		
		// Every load restarts the step threshold at 300 ms.
		this.frameDelay = 300;
		this.loopTimes = (byte)attrs[1];
		this.type = (byte)attrs[2];
		// Alignment is rebuilt from 0 and must be in place before setX and setY below, which place
		// the item by it; an unknown value falls back to LEFT or TOP.
		this.alignType = 0;
		switch (attrs[3])
		{
			case 0:
			{
				this.alignType |= Graphics.LEFT;
			} break;
			
			case 1:
			{
				this.alignType |= Graphics.HCENTER;
			} break;
			
			case 2:
			{
				this.alignType |= Graphics.RIGHT;
			} break;
			
			default:
			{
				this.alignType |= Graphics.LEFT;
			} break;
		}
		
		switch (attrs[4])
		{
			case 0:
			{
				this.alignType |= Graphics.TOP;
			} break;
			
			case 1:
			{
				this.alignType |= Graphics.VCENTER;
			} break;
			
			case 2:
			{
				this.alignType |= Graphics.BOTTOM;
			} break;
			
			default:
			{
				this.alignType |= Graphics.TOP;
			} break;
		}
		
		this.offsetX = attrs[5];
		this.offsetY = attrs[6];
		// setX and setY read the parent's position and size to place the item.
		this.setX( attrs[5]);
		this.setY( attrs[6]);
		this.shape = (byte)attrs[9];
		// A fresh three-slot array on every load; types 1 to 4 fill it with frame ids or colour,
		// and for types 0 and 5 it stays all zero.
		this.frameData = new short[3];
		
		switch (this.type)
		{
			case 0:
			{
				// setText comes after setX and setY because it positions the text from posX, posY
				// and the item's size.
				setText( Assets.getText(attrs[10]) );
			} break;
			
			case 1:
			{
				this.kind = (byte)attrs[10];
				this.frameData[0] = attrs[11];
				this.frameData[1] = attrs[12];
				this.frameData[2] = attrs[13];
				this.frameId = 0;
				// The first frame's image is fetched now, so paint has something to draw before
				// the first step.
				loadFrame(this.frameData[this.frameId]);
			} break;
			
			case 2:
			{
				setFrameData( attrs[11],attrs[12],attrs[13]);
			} break;
			
			case 3:
			{
				this.frameData[0] = attrs[11];
				this.frameData[1] = attrs[12];
				this.frameData[2] = attrs[13];
				this.frameId = 0;
				loadFrame(this.frameData[this.frameId]);
				
				setText( Assets.getText(attrs[10]) );
			} break;
			
			case 4:
			{
				setFrameData( attrs[11],attrs[12],attrs[13]);
				
				setText( Assets.getText(attrs[10]) );
			} break;
			
			case 5:
			{
				// Each of attrs[11] to [13] that is not -1 names a resource "g" followed by the
				// id. With shape 0 the animation is shared through ImageCache: it is looked up
				// first and, if built here, stored afterwards. On a cache miss, or with another
				// shape, a new Animation is read as a "2d" resource from the model directory at
				// index 5, owned by this item and sized to it.
				this.animations = new Animation[3];
				for( int i=0; i<this.animations.length;i++)
				{
					if( attrs[i + 11]!= -1 )
					{
						String key = "g"+ attrs[i + 11];
						if(this.shape == 0)
							this.animations[i] = ImageCache.getInstance().getAnimation( key );
						
						if( this.animations[i] == null )
						{
							// The slot is filled even when the resource fails to open;
							// setVisible(true) is called only when init succeeds.
							this.animations[i] = new Animation();
							ResourceLoader loader = ResourceLoader.getInstance();
							if( loader.open( Assets.modelDir[ 5 ]+key ,"2d"))
							{
								short [][]rows = loader.readShorts();
								this.animations[i].setOwner(this);
								if( this.animations[i].init(rows,getWidth(),getHeight()))
									this.animations[i].setVisible(true);								
								loader.close();
							}
							
							if(this.shape == 0)
								ImageCache.getInstance().putAnimation( key, this.animations[i] );
						}
					}
				}
			}break;
			
			
			default:
				return false;
		}
		return true;
	}

	
	
	/**
	 * Rewinds the timer and frame index without loading frame 0's image; resetFrame does the load.
	 */
	public final void reset()
	{
		this.frameTimer = 0;
		this.frameId = 0;
	}
	
	/**
	 * Slots are null where load saw -1, and animations is only created by a type 5 load.
	 */
	public final Animation getSubSprite(int i)
	{
		return animations[i];
	}
	
	public final byte getDisplayType()
	{
		return this.type;
	}

	
	public final void setKind( byte kind )
	{
		this.kind = kind;
	}
	
	public final byte getKind()
	{
		return this.kind;
	}
	
	/**
	 * Sets the frame step threshold; for text scrolling kinds, the next 100 ms tick sets it back
	 * to 0.
	 */
	public final void resetDelay( int time )
	{
		this.frameDelay = time;
	}
	
	public final byte getShape()
	{
		return this.shape;
	}
	
	public final void setShape( byte shape )
	{
		this.shape = shape;
	}
	
	public final void setColor( int color )
	{
		this.color = color;
	}
	
	/**
	 * textY centres the font height within the item. For type 0, textX centres the text when shape
	 * is 1, starts at posX when shape is 0, and right-aligns it otherwise; other types always
	 * centre. With posX 10, width 100 and a 40-pixel string, centring gives 10 + (60 >> 1) = 40.
	 */
	public void setText(String text)
	{
		this.text = text; 
		this.textY = (short) (this.posY +((this.getHeight() - Assets.getFont().getHeight()) >> 1));
		if( type == 0 )
		{
			if( this.shape == 1 )
			{
				textX = (short) (this.posX + ((this.getWidth() - Assets.getFont().stringWidth(this.text)) >> 1));
			}
			else if( this.shape == 0 )
			{
				this.textX = this.posX;
			}
			else
			{
				this.textX = (short) (this.posX + this.getWidth() - Assets.getFont().stringWidth(this.text));
			}
		}
		else
		{
			this.textX = (short) (this.posX + ((this.getWidth() - Assets.getFont().stringWidth(this.text)) >> 1));
		}
	}

	/**
	 * Starts a looping scroll; unchanged text is ignored so a running scroll does not restart.
	 * textX starts at (getX() + getWidth()) >> 1, which is 110 for x 20 and width 200.
	 */
	public final void setTextAnimated( String text )
	{
		if( text.equals(this.text) )
		{
			return;
		}
		this.kind = 1;

		this.setText( text );

		stringWidth = measureWidth(text);

		this.textX = (short)((this.getX() + this.getWidth()) >> 1);
	}
	
	/**
	 * Like setTextAnimated but with kind 4, which scrolls once. The same text is accepted again
	 * once isScrolledOut reports it gone, so a caller can replay it.
	 */
	public final void setTextFast( String text )
	{
		if( text.equals(this.text) && !this.isScrolledOut() )
		{
			return;
		}
		this.kind = 4;

		this.setText( text );

		stringWidth = measureWidth(text);

		this.textX = (short)((this.getX() + this.getWidth()) >> 1);
	}
	
	/**
	 * Switches to tiled frame drawing and takes the image for imgId from ImageCache; a null result
	 * leaves paint drawing no frames.
	 */
	protected final void loadFrame(int imgId)
	{
		this.itemType = 0;
		this.image = null;
		this.image = ImageCache.getInstance().getImage( imgId );
	}
	
	/**
	 * Changes one frame slot but reloads the image for the current frameId, so a change to another
	 * slot shows only when stepping reaches that slot.
	 */
	public void setFrame( int id, int frame )
	{
		this.frameData[ id ] = (short)frame;
		loadFrame( this.frameData [ this.frameId]);
	}
	
	public final void resetFrame( int id )
	{
		this.frameId = 0;
		loadFrame( this.frameData[frameId]);
	}
	
	/**
	 * Uses the given image directly instead of the cache; frame stepping in advance replaces it on
	 * its next step.
	 */
	public final void setImage( Image image )
	{
		this.itemType = 0;
		this.image = null;
		this.image = image;
	}
	
	/**
	 * Switches to glyph drawing with the strip image for this id. The position goes through setX
	 * and setY, so alignment applies to it.
	 */
	public final void setGlyphText( int id, String text, int x, int y )
	{
		this.itemType = 1;
		this.image = null;
		this.image = ImageCache.getInstance().getImage( id );
		this.glyphText = text;
		this.setX((short)x);
		this.setY((short)y);
	}
	
	/**
	 * Sets the colour that drawShape reads, as red, green and blue, written over the frame id
	 * slots.
	 */
	public final void setFrameData( short r, short g, short b )
	{
		this.frameData[0] = r;
		this.frameData[1] = g;
		this.frameData[2] = b;
	}
	
	public final int getColor( )
	{
		return this.color;
	}
	
	public final String getText( )
	{
		return text;
	}
	
	public final Image getImage( )
	{
		return image;
	}
	
	public final short[] getFrameData()
	{
		return this.frameData;
	}
	
	/**
	 * Places the item x from its aligned place in the parent; its text and, for a panel (type 5),
	 * its items move with it, as setPosX moves them.
	 */
	public final void setX( short x )
	{
		// The old posX is kept so the text, and a panel's children, can shift by the same amount
		// the item moves.
		short from = this.posX;
		this.offsetX = x;
		super.setX(x);
		
		// Example: a parent at x 0 with width 240, an item of width 100, HCENTER and offset 10
		// give 0 + ((240 - 100) >> 1) + 10 = 80. With no horizontal bit set, posX keeps what
		// super.setX left.
		if( (this.alignType & Graphics.LEFT) != 0 )
		{
			this.posX = (short) (getParent().getX() + offsetX);
		}
		else if( (this.alignType & Graphics.HCENTER) != 0 )
		{
			this.posX = (short) (getParent().getX() + ((getParent().getWidth() - this.getWidth()) >> 1) + offsetX);
		}
		else if( (this.alignType & Graphics.RIGHT) != 0 )
		{
			this.posX = (short) (getParent().getX() + getParent().getWidth() - this.getWidth()+ offsetX);
		}
		this.textX += this.posX - from;
		if( this.animations != null )
		{
			short to = this.posX;
			// posX is put back to its old value so setPosX sees the whole move as its delta,
			// shifts the children and then stores the new value.
			this.posX = from;
			setPosX( to );
		}
	}
	
	/**
	 * Places the item y from its aligned place in the parent, moving what it holds as setX does.
	 */
	public final void setY( short y )
	{
		short from = this.posY;
		this.offsetY = y;
		super.setY(y);
		
		if( (this.alignType & Graphics.TOP) != 0 )
		{
			this.posY = (short) (getParent().getY() + offsetY);
		}
		else if( (this.alignType & Graphics.VCENTER) != 0 )
		{
			this.posY = (short) (getParent().getY() + ((getParent().getHeight() - this.getHeight()) >> 1) + offsetY);
		}
		else if( (this.alignType & Graphics.BOTTOM) != 0 )
		{
			// Example: a parent at y 0 with height 320, an item of height 40, BOTTOM and offset
			// -10 give 270.
			this.posY = (short) (getParent().getY() + getParent().getHeight() - this.getHeight()+ offsetY);
		}
		this.textY += this.posY - from;
		if( this.animations != null )
		{
			short to = this.posY;
			this.posY = from;
			setPosY( to );
		}
	}

	public final void setSpeed(byte speed) 
	{
		this.speed = speed;
	}
	
	/**
	 * For a panel, every child of each loaded animation is first shifted by the difference.
	 * Children are fetched by prefix and index: st, bt, ta, gu and sb for counts 0 to 4. st and bt
	 * children also move their textX; the rest move only posX. posX is assigned last because the
	 * delta depends on the old value.
	 */
	public final void setPosX(short posX)
	{
		if( this.type == 5 )
		{
			int px = posX - this.posX;
			for( int i=0; i<animations.length; i++ )
			{
				if(animations[i] == null )
					continue;
				
				for(int ii=0; ii < animations[i].getCount(0); ii++)
				{
					animations[i].getChild("st"+ii).posX += px;
					animations[i].getChild("st"+ii).textX += px;
				}
				for(int ii=0; ii < animations[i].getCount(1); ii++)
				{
					animations[i].getChild("bt"+ii).posX += px;
					animations[i].getChild("bt"+ii).textX += px;
				}
				for(int ii=0; ii < animations[i].getCount(2); ii++)
				{
					animations[i].getChild("ta"+ii).posX += px;
				}
				for(int ii=0; ii < animations[i].getCount(3); ii++)
				{
					animations[i].getChild("gu"+ii).posX += px;
				}
				for(int ii=0; ii < animations[i].getCount(4); ii++)
				{
					animations[i].getChild("sb"+ii).posX += px;
				}
			}
		}
		
		this.posX = posX;
	}

	/**
	 * The vertical twin of setPosX, with the same child groups and the same rule that posY is
	 * assigned last.
	 */
	public final void setPosY(short posY)
	{
		if( this.type == 5 )
		{
			int py = posY - this.posY;
			for( int i=0; i<animations.length; i++ )
			{
				if(animations[i] == null )
					continue;

				for(int ii=0; ii < animations[i].getCount(0); ii++)
				{
					animations[i].getChild("st"+ii).posY += py;
					animations[i].getChild("st"+ii).textY += py;
				}
				for(int ii=0; ii < animations[i].getCount(1); ii++)
				{
					animations[i].getChild("bt"+ii).posY += py;
					animations[i].getChild("bt"+ii).textY += py;
				}
				for(int ii=0; ii < animations[i].getCount(2); ii++)
				{
					animations[i].getChild("ta"+ii).posY += py;
				}
				for(int ii=0; ii < animations[i].getCount(3); ii++)
				{
					animations[i].getChild("gu"+ii).posY += py;
				}
				for(int ii=0; ii < animations[i].getCount(4); ii++)
				{
					animations[i].getChild("sb"+ii).posY += py;
				}
			}
		}

		this.posY = posY;
	}

	/**
	 * The colour is set even when there is no text. Drawing anchors TOP|LEFT at textX and textY,
	 * so all alignment comes from setText.
	 */
	protected void drawText( Graphics g )
	{
		g.setColor( this.color );
		if( this.text != null )
		{
			g.drawString( this.text, this.textX, this.textY, Graphics.TOP | Graphics.LEFT );
		}
	}

	/**
	 * Draws the tiled image for itemType 0 or the glyph text for itemType 1; shape is passed as
	 * the drawRegion transform.
	 */
	protected void drawFrames( Graphics g )
	{
		if( this.itemType == 0 )
		{
			if ( this.image != null )
			{
				int frameWidth = 0, frameHeight = 0, tilesAcross = 0, tilesDown = 0;
				// Each tile is the smaller of item and image in each direction, and only whole
				// tiles are drawn. An item of 100x40 with a 30x20 image gives 3 across and 2 down:
				// six tiles covering 90x40. scrollX shifts every tile to the right.
				if( this.shape < 4 )
				{
					frameWidth = this.getWidth() > image.getWidth() ? image.getWidth() : this.getWidth();
					frameHeight = this.getHeight() > image.getHeight() ? image.getHeight() : this.getHeight();
					tilesDown = this.getHeight() / frameHeight;
					tilesAcross = this.getWidth() / frameWidth;
				}
				else
				{
					// rotated transforms swap the image's width and height
					frameHeight = this.getWidth() > image.getHeight() ? image.getHeight() : this.getWidth();
					frameWidth = this.getHeight() > image.getWidth() ? image.getWidth()  : this.getHeight();
					tilesDown = this.getHeight() / frameWidth;
					tilesAcross = this.getWidth() / frameHeight;
				}

				// Keeps the source region inside the image.
				frameWidth = frameWidth > image.getWidth() ? image.getWidth() : frameWidth;
				frameHeight = frameHeight > image.getHeight() ? image.getHeight() : frameHeight;

				for (int i = 0; i < tilesDown; i++)
				{
					for (int j = 0; j < tilesAcross; j++)
					{
						g.drawRegion( this.image, 0, 0, frameWidth, frameHeight, this.shape, this.getX() + j * frameWidth + this.scrollX, this.getY() + i * frameHeight , Graphics.TOP | Graphics.LEFT);
					}
				}

				return;
			}
		}
		else if( this.itemType == 1 )
		{
			// the image is a strip of glyph cells, each getWidth() wide, in the order 0-9 / - > + , .
			if( (this.alignType & Graphics.LEFT) != 0 )
			{
				// Only LEFT and RIGHT alignment draw glyphs. Character i is drawn at getX() + i *
				// cell width. A space leaves a gap, and any unlisted character draws from cell 11
				// to the image's right end, with errors ignored.
				for( int i=0;i<this.glyphText.length(); i++ )
				{
					switch (this.glyphText.charAt(i))
					{
						case '0':
						{
							g.drawRegion( this.image, 0 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()+i*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case '1':
						{
							g.drawRegion( this.image, 1 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()+i*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case '2':
						{
							g.drawRegion( this.image, 2 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()+i*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case '3':
						{
							g.drawRegion( this.image, 3 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()+i*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case '4':
						{
							g.drawRegion( this.image, 4 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()+i*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case '5':
						{
							g.drawRegion( this.image, 5 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()+i*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case '6':
						{
							g.drawRegion( this.image, 6 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()+i*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case '7':
						{
							g.drawRegion( this.image, 7 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()+i*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case '8':
						{
							g.drawRegion( this.image, 8 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()+i*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case '9':
						{
							g.drawRegion( this.image, 9 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()+i*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case '/':
						{
							g.drawRegion( this.image, 10 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()+i*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case '-':
						{
							g.drawRegion( this.image, 11 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()+i*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case '>':
						{
							g.drawRegion( this.image, 12 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()+i*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case '+':
						{
							g.drawRegion( this.image, 13 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()+i*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case ',':
						{
							g.drawRegion( this.image, 14 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()+i*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case '.':
						{
							g.drawRegion( this.image, 15 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()+i*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case ' ':
						{
							
						}break;
						
						default:
						{
							try
							{
								g.drawRegion( this.image, 11 * this.getWidth(), 0, this.image.getWidth() - 11 * this.getWidth(), this.getHeight(), 0 , this.getX()+i*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
							}
							catch (Exception e) 
							{
							
							}
						}break;
					}
				}
			}
			else if( (this.alignType & Graphics.RIGHT) != 0 )
			{
				// Right-aligned: the last character sits at getX() and earlier characters step
				// left. With cell width 8, the text "12" draws '2' at x and '1' at x - 8.
				for( int i=this.glyphText.length()-1;i >= 0; i-- )
				{
					switch (this.glyphText.charAt(i))
					{
						case '0':
						{
							g.drawRegion( this.image, 0 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()-(this.glyphText.length()-1-i)*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case '1':
						{
							g.drawRegion( this.image, 1 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()-(this.glyphText.length()-1-i)*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case '2':
						{
							g.drawRegion( this.image, 2 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()-(this.glyphText.length()-1-i)*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case '3':
						{
							g.drawRegion( this.image, 3 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()-(this.glyphText.length()-1-i)*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case '4':
						{
							g.drawRegion( this.image, 4 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()-(this.glyphText.length()-1-i)*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case '5':
						{
							g.drawRegion( this.image, 5 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()-(this.glyphText.length()-1-i)*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case '6':
						{
							g.drawRegion( this.image, 6 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()-(this.glyphText.length()-1-i)*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case '7':
						{
							g.drawRegion( this.image, 7 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()-(this.glyphText.length()-1-i)*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case '8':
						{
							g.drawRegion( this.image, 8 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()-(this.glyphText.length()-1-i)*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case '9':
						{
							g.drawRegion( this.image, 9 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()-(this.glyphText.length()-1-i)*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case '/':
						{
							g.drawRegion( this.image, 10 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()-(this.glyphText.length()-1-i)*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case '-':
						{
							g.drawRegion( this.image, 11 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()-(this.glyphText.length()-1-i)*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case '>':
						{
							g.drawRegion( this.image, 12 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()-(this.glyphText.length()-1-i)*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case '+':
						{
							g.drawRegion( this.image, 13 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()-(this.glyphText.length()-1-i)*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case ',':
						{
							g.drawRegion( this.image, 14 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()-(this.glyphText.length()-1-i)*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case '.':
						{
							g.drawRegion( this.image, 15 * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0 , this.getX()-(this.glyphText.length()-1-i)*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
						}break;
						case ' ':
						{
							
						}break;
						
						default:
						{
							try
							{
								g.drawRegion( this.image, 11 * this.getWidth(), 0, this.image.getWidth() - 11 * this.getWidth(), this.getHeight(), 0 , this.getX()-(this.glyphText.length()-1-i)*this.getWidth(), this.getY(), Graphics.TOP | Graphics.LEFT);
							}
							catch (Exception e) 
							{
							
							}
						}break;
					}
				}
			}
		}
	}

	/**
	 * Draws the item box at posX, posY in the frameData colour: shape 0 filled, 1 filled with
	 * corner arcs of 5, 2 outlined, 3 outlined with rounded corners. Other shapes set the colour
	 * but draw nothing.
	 */
	protected void drawShape( Graphics g )
	{
		if( this.frameData == null )
		{
			return;
		}
		g.setColor( this.frameData[0],this.frameData[1],this.frameData[2]);
		if( this.shape == 0 )
		{
			g.fillRect( this.posX, this.posY, this.getWidth(), this.getHeight() );
		}
		else if( this.shape == 1 )
		{
			g.fillRoundRect( this.posX, this.posY, this.getWidth(), this.getHeight(), 5, 5);
		}
		else if( this.shape == 2 )
		{
			g.drawRect( this.posX, this.posY, this.getWidth(), this.getHeight() );
		}
		else if( this.shape == 3 )
		{
			g.drawRoundRect( this.posX, this.posY, this.getWidth(), this.getHeight(), 5, 5);
		}
	}

	/**
	 * Counts how many leading characters of msg fit in width pixels, measured by measureWidth so
	 * markers add no width. It stops early at a backslash or "%c" and counts the marker itself, so
	 * "ab" followed by a backslash and "cd" returns 3. Otherwise it returns the last length that
	 * fits: 0 if the first character is already too wide, or the whole length.
	 */
	protected final int measureFit( String msg , short width)
	{
		for( int i = 1; i <= msg.length(); i++)
		{
			String prefix = msg.substring(0, i);
			if( prefix.endsWith("\\"))
			{
				return i ;
			}
			if( prefix.endsWith("%c") )
			{
				return i ;
			}
			if( measureWidth( prefix ) > width )
			{
				return i-1;
			}
		}
		return msg.length();
	}
	
	// width of the text without the '\' markers and the %c...%c color codes
	protected static short measureWidth( String msg )
	{
		// Starts from the full rendered width and subtracts each marker's share.
		int result = Assets.getFont().stringWidth( msg );
		int index = msg.indexOf('\\', 0);
		while( index != -1 )
		{
			result -= Assets.getFont().stringWidth("\\");
			index = msg.indexOf('\\', index+1);
		}
		
		String code = null;
		// For each opening %c, the code after it counts as six characters when they parse as hex
		// and one character otherwise. The code and the closing %c are subtracted as well, so
		// "%c123456abc%c" leaves only the width of "abc".
		index = msg.indexOf("%c", 0);
		while( index != -1 )
		{
			result -= Assets.getFont().stringWidth("%c");
			code = msg.substring( index+2, index+8);
			try
			{
				Integer.parseInt(code, 16);
				result -= Assets.getFont().stringWidth( code );
			}
			catch (NumberFormatException e) 
			{
				code = msg.substring( index+2, index+3);
				result -= Assets.getFont().stringWidth( code );
			}

			int second = msg.indexOf("%c",index+2);
			if( second == -1 )
			{
				// An unclosed %c is reported through Assets.setError and the loop stops, so any
				// later markers stay counted in the width.
				Assets.setError(null,"Can not find the '%c' to close the script!!");
				break;
			}
			else
			{
				index = second;
				result -= Assets.getFont().stringWidth("%c");
			}
			
			// The search resumes after the closing marker, so pairs never overlap.
			index = msg.indexOf( "%c",index+2 );
		}
		return (short)result;
	}
	
	/**
	 * Works only for kinds 1 and 4, moving the text left by speed for every 100 ms gathered in
	 * frameDelay. Once the right end, textX + stringWidth, is left of getX(), kind 1 restarts at
	 * (getX() + getWidth()) >> 1 and kind 4 keeps moving left. With x 20 and stringWidth 60, that
	 * happens when textX drops below -40.
	 */
	private void advanceScroll( int flushInterval )
	{
		if( this.kind != 1 && this.kind != 4 )
		{
			return;
		}
		
		this.frameDelay += flushInterval;
		if (this.frameDelay >=100)
		{
			this.frameDelay = 0;
			this.textX -= this.speed;
			if (this.textX + stringWidth < this.getX())
			{
				if( this.kind == 1 )
					this.textX = (short)((this.getX() + this.getWidth()) >> 1);
			}
		}
	}
	
	/**
	 * Uses the same test as advanceScroll. A kind 1 scroll restarts on the tick it passes the
	 * edge, so after an advance this returns true only for a finished kind 4 scroll.
	 */
	public final boolean isScrolledOut()
	{
		if (this.textX + stringWidth < this.getX())
		{
			return true;
		}
		
		return false;
	}	
}
