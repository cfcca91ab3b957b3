package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingTileMap {

    
    /**
     * Distance magnet borders kept between camera and the player
     */
    public int edgeMargin = 0;
    
    /**
     * Tile Map rows and columns
     */
    private int columns, rows = 0;
    
    /**
     * Tile width and height         
     */
    private int tileWidth;
    public int tileHeight = 0;
    
    /**
     * Tile map current ratio displacement
     */
    public int scrollX, scrollY = 0;
    
    
    /**
     * Target ratio X displacement
     */
    private int targetX;
    
    /**
     * Tile index of each map cell, row by row
     */
    private byte[] tileData = null;

    /**
     * Start rendering tile map X position
     */
    public int viewX = 0;

    /**
     * Start rendering tile map Y position
     */
    public int viewY = 0;
    
    /**
     * Width rendering tiles surface quantity
     */
    public int viewWidth = 0;
    
    /**
     * Height rendering tiles surface quantity
     */
    public int viewHeight = 0;
    
    /**
     * Minimum X scroll coordinate
     */
    public int minScrollX = 0;

    /**
     * Minimum y tile map boundary coordinate
     */
    public int minBoundY = 0;
    
    /**
     * Maximum X scroll coordinate
     */
    public int maxScrollX = 0;

    /**
     * Maximum Y tile map boudary coordinate
     */
    public int maxBoundY = 0;
    
    /**
     * Minimum X tile map boudary coordinate
     */
    public int minBoundX = 0;
    
    /**
     * Maximum x tile map boudary coordinate
     */
    public int maxBoundX = 0;
    
    
    /**
     * Last tile map X position
     */
    private int lastX;
    
    /**
     * Last tile map Y position
     */
    private int lastY = 0;
    
    /**
     * X wrap offset inside the scroll buffer
     */
    private int offsetX = 0;
    
    /**
     * Y wrap offset inside the scroll buffer
     */
    private int offsetY = 0;
    
    /**
     * Full screen repaint
     */
    private boolean fullRedraw = false;
    
    /**
     * Tiled image map
     */
    public Image tileset = null;
    
    /**
     * Screen buffer scroll
     */
    private Image buffer;
    
    /**
     * Display graphic buffer
     */
    private Graphics bufferGraphics;
    
    /**
     * Populate flag buffer
     */
    private boolean bufferEnabled = false;
    
    /**
     *  Scene reference
     */
    private GameScene owner = null;
    
    /**
     *  Camara stop x coordinates
     */
    public int[] stopPositions = null;

    /**
     * Number of camera stop coordinates
     */
    public int stopCount = 0;
    
    /**
     * Scene sprites
     */
    private SceneSprite[] sprites = null;
    
    /**
     * number of sprite buffers
     */
    private int spriteCount = 0;

    public ScrollingTileMap(GameScene parent) {
        owner = parent;
    }

    /**
     * Load tile map file
     */
    public final void load(DataInputStream data) {
        try {
            if (data == null) {
                return;
            }
            /**
             * Reading tilemap data, sprite tile, enemies
             */
            columns = data.readByte();
            rows = data.readByte();

            // set tile width and height map
            tileWidth = 32;
            tileHeight = 32;

            // start scrolled to the bottom of the map
            scrollY = (rows * tileHeight) - 320;

            // set camera boundaries;
            minBoundX = 0;
            maxBoundX = columns * tileWidth;
            minBoundY = (rows - 4) * tileHeight;
            maxBoundY = rows * tileHeight;

            // specified for each scene
            if (MainCanvas.stageIndex == 0) {
                minBoundY += 16;
            } else if (MainCanvas.stageIndex == 1) {
                minBoundY += 16;
            }

            tileData = null;
            tileData = new byte[(columns * rows)];

            // load tiles data
            for (int i = 0; i < tileData.length; i++) {
                tileData[i] = data.readByte();
            }

            // load stage object sprites
            int objectCount = data.readShort();
            int spriteIndex = 0;
            spriteCount = 0;
            stopCount = 0;

            // Collect and set the sizes for sprite buffers and landing points
            byte[] spriteType = new byte[objectCount];
            for (int i = 0; i < objectCount; i++) {
                spriteType[i] = data.readByte();
                if (spriteType[i] == 0x00) {
                    stopCount++;
                } else {
                    spriteCount++;
                }
            }

            // sprite buffers
            sprites = new SceneSprite[spriteCount];
            // buffer for landing points
            stopPositions = new int[stopCount];

            // Load coordinates Xs and Ys for sprites and landing points
            stopCount = 0;
            byte[] spriteX = new byte[objectCount];
            for (int i = 0; i < objectCount; i++) {
                spriteX[i] = data.readByte();

                // set landing points
                if (spriteType[i] == 0x00) {
                    stopPositions[stopCount++] = spriteX[i] * tileWidth;
                }
            }

            // Sprite object y coordinates
            byte[] spriteY = new byte[objectCount];
            for (int i = 0; i < objectCount; i++) {
                spriteY[i] = data.readByte();

                // exclude sprite landingPoints
                if (spriteType[i] != 0x00) {
                    int px = spriteX[i] * tileWidth;
                    int py = spriteY[i] * tileHeight;

                    switch (MainCanvas.stageIndex) {
                        /**
                         * Here we load the sprite objects for each map
                         */
                        case 0:
                            switch (spriteType[i]) {
                                case 0x01:
                                    sprites[spriteIndex++] = new SceneSprite(owner, owner.stageData, this, spriteType[i], px, py, (byte) 0, (byte) 1);
                                    break;

                                case 0x02:
                                    sprites[spriteIndex++] = new SceneSprite(owner, owner.secondaryData, this, spriteType[i], px, py, (byte) 0, (byte) 1);
                                    break;

                                case 0x03:
                                    sprites[spriteIndex++] = new SceneSprite(owner, owner.bannerImage, this, spriteType[i], px, py, (byte) 1, (byte) 0);
                                    break;

                                case 0x04:
                                    sprites[spriteIndex++] = new SceneSprite(owner, owner.pauseImage, this, spriteType[i], px - 20, py + 2, (byte) 1, (byte) 0);
                                    break;

                                case 0x05:
                                    sprites[spriteIndex++] = new SceneSprite(owner, owner.sparkData, this, spriteType[i], px + 9, py + 16, (byte) 0, (byte) 0);
                                    break;

                                case 0x06:
                                    sprites[spriteIndex++] = new SceneSprite(owner, owner.shieldData, this, spriteType[i], px, py + 15, (byte) 0, (byte) 1);
                                    break;

                                case 0x07:
                                    sprites[spriteIndex++] = new SceneSprite(owner, owner.bladeData, this, spriteType[i], px, py, (byte) 0, (byte) 1);
                                    break;
                            }
                            break;

                        case 1:
                            switch (spriteType[i]) {
                                case 0x01:
                                    sprites[spriteIndex++] = new SceneSprite(owner, owner.hudImage, this, spriteType[i], px, py, (byte) 1, (byte) 1);
                                    break;

                                case 0x02:
                                    sprites[spriteIndex++] = new SceneSprite(owner, owner.frameImage, this, spriteType[i], px + 8, py, (byte) 1, (byte) 1);
                                    break;

                                case 0x03:
                                    sprites[spriteIndex++] = new SceneSprite(owner, owner.spearData, this, spriteType[i], px, py, (byte) 0, (byte) 1);
                                    break;

                                case 0x04:
                                    sprites[spriteIndex++] = new SceneSprite(owner, owner.gunData, this, spriteType[i], px, py, (byte) 0, (byte) 1);
                                    break;

                                case 0x05:
                                    sprites[spriteIndex++] = new SceneSprite(owner, owner.chainData, this, spriteType[i], px, py, (byte) 0, (byte) 1);
                                    break;

                                case 0x06:
                                    sprites[spriteIndex++] = new SceneSprite(owner, owner.iconImage, this, spriteType[i], px, py - 8, (byte) 1, (byte) 1);
                                    break;

                                case 0x07:
                                    sprites[spriteIndex++] = new SceneSprite(owner, owner.panelImage, this, spriteType[i], px, py, (byte) 1, (byte) 1);
                                    break;

                                case 0x08:
                                    sprites[spriteIndex++] = new SceneSprite(owner, owner.pipeData, this, spriteType[i], px + 11, py, (byte) 0, (byte) 1);
                                    break;

                                case 0x09:
                                    sprites[spriteIndex++] = new SceneSprite(owner, owner.hammerData, this, spriteType[i], px, py, (byte) 0, (byte) 1);
                                    break;

                                case 0x0A:
                                    sprites[spriteIndex++] = new SceneSprite(owner, owner.arrowImage, this, spriteType[i], px + 1, py, (byte) 1, (byte) 1);
                                    break;

                                case 0x0B:
                                    sprites[spriteIndex++] = new SceneSprite(owner, owner.lockImage, this, spriteType[i], px + 11, py, (byte) 1, (byte) 1);
                                    break;

                                case 0x0C:
                                    sprites[spriteIndex++] = new SceneSprite(owner, owner.dotImage, this, spriteType[i], px, py, (byte) 1, (byte) 1);
                                    break;
                            }
                            break;

                        case 2:
                            switch (spriteType[i]) {
                                case 0x01:
                                    sprites[spriteIndex++] = new SceneSprite(owner, owner.sideImage, this, spriteType[i], px, py, (byte) 1, (byte) 1);
                                    break;

                                case 0x02:
                                    sprites[spriteIndex++] = new SceneSprite(owner, owner.dustImage, this, spriteType[i], px, py, (byte) 1, (byte) 1);
                                    break;

                                case 0x03:
                                    sprites[spriteIndex++] = new SceneSprite(owner, owner.flameImage, this, spriteType[i], px, py, (byte) 1, (byte) 1);
                                    break;

                                case 0x04:
                                    sprites[spriteIndex++] = new SceneSprite(owner, owner.bikeData, this, spriteType[i], px, py, (byte) 0, (byte) 1);
                                    break;

                                case 0x05:
                                    sprites[spriteIndex++] = new SceneSprite(owner, owner.truckData, this, spriteType[i], px, py, (byte) 0, (byte) 1);
                                    break;

                                case 0x06:
                                    sprites[spriteIndex++] = new SceneSprite(owner, owner.carData, this, spriteType[i], px, py, (byte) 0, (byte) 1);
                                    break;

                                case 0x07:
                                    sprites[spriteIndex++] = new SceneSprite(owner, owner.busData, this, spriteType[i], px, py, (byte) 0, (byte) 1);
                                    break;
                                case 0x08: 
                                    sprites[spriteIndex++] = new SceneSprite(owner, owner.vanData, this, spriteType[i], px - 4, py - 7 + 64, (byte) 0, (byte) 1);
                                    break;    
                            }                    
                            break;
                    }
                }
            }

            // reset the camera stop index
            stopCount = 0;
            Clock.freeMemory();
            
            // Enemies
            int totalUnits = data.readByte();
            int enemyIndex = 0;
            owner.enemies = new Enemy[totalUnits - 1];

            // Read enemies types
            for (int i = 0; i < totalUnits; i++) {
                data.readByte();
            }

            // Read enemies map x coords
            byte[] unitsX = new byte[totalUnits];
            for (int i = 0; i < totalUnits; i++) {
                unitsX[i] = data.readByte();
            }

            // Read enemies map y coords
            byte[] unitsY = new byte[totalUnits];
            for (int i = 0; i < totalUnits; i++) {
                unitsY[i] = data.readByte();
            }

            // settings enemies positions
            for (byte i = 0; i < totalUnits; i++) {
                int baseHitPoints = 0;
                byte type;
                // Setup enemies to map
                if ((type = data.readByte()) == 0x00) {
                    byte strategy = data.readByte();
                    data.readByte();
                    baseHitPoints = 43;
                    byte variant = data.readByte();
                    owner.enemies[enemyIndex] = owner.createEnemy(strategy, variant);
                } else if (type == 0x01) {
                    data.readByte();
                    baseHitPoints = 25;
                    owner.enemies[enemyIndex] = new Enemy(owner, owner.fatData);
                } else if (type == 0x02) {
                    data.readByte();
                    baseHitPoints = 35;
                    // set enemies up to map position
                    owner.enemies[enemyIndex] = new Enemy(owner, owner.bitchData);
                } else if (type == 0x04) {
                    data.readByte();
                    baseHitPoints = 22;
                    owner.enemies[enemyIndex] = new Enemy(owner, owner.jokerData);
                } else if (type == 0x05) {
                    // set hero to map position
                    owner.hero = new Action(owner, owner.heroData);
                    owner.hero.posX = unitsX[i] * tileWidth + (tileWidth >> 1);
                    owner.hero.posY = unitsY[i] * tileHeight + tileHeight;
                } else if (type == 0x03) {
                    data.readByte();
                    baseHitPoints = 28;
                    owner.enemies[enemyIndex] = new Enemy(owner, owner.bossData);
                }
                if (type != 0x05) {
                    if (baseHitPoints == 22) {
                        owner.enemies[enemyIndex].hitPoints = baseHitPoints * 100;
                    } else if (baseHitPoints == 25) {
                        owner.enemies[enemyIndex].hitPoints = baseHitPoints * 100;
                    } else if (baseHitPoints == 28) {
                        owner.enemies[enemyIndex].hitPoints = baseHitPoints * 100;
                    } else {
                        owner.enemies[enemyIndex].hitPoints = baseHitPoints * 10;
                    }
                    owner.enemies[enemyIndex].init();
                    // set refence x,y coordinate
                    owner.enemies[enemyIndex].posX = unitsX[i] * tileWidth + (tileWidth >> 1);
                    owner.enemies[enemyIndex].posY = unitsY[i] * tileHeight + tileHeight;

                    owner.enemies[enemyIndex].setup(type, (byte) 0);
                    enemyIndex++;
                }
                data.readByte();
                for (int i1 = 0; i1 < 3; i1++) {
                    data.readByte();
                }
            }

            // set dynamic limits map
            owner.loadSection(stopCount);
            data.close();
            Clock.freeMemory();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Resize view port
     */
    public final void setViewport(int x, int y, int width, int height) {
        if (bufferEnabled) {
            if (viewWidth != width || viewHeight != height) {
                viewWidth = width;
                viewHeight = height;
                createBuffer();
            }
        }
        viewX = x;
        viewY = y;
        viewWidth = width;
        viewHeight = height;
        
        // define magneto safety area
        edgeMargin = viewWidth * 50 / 100;
    }
    
    /**
     *  Locate tile index from map position x, y
     */
    private int indexOf(int x, int y) {
        if (x < 0 || x >= columns || y < 0 || y >= rows) {
            return -1;
        }
        return (y * columns + x);
    }
    
    private byte tileAt(int index) {
        if (index < 0 || index >= tileData.length) {
            return -1;
        } else {
            return tileData[index];
        }
    }
    
    /**
     * Update animation enemies and sprite objects
     */
    public final void updateSprites() {
        try {
            for (int i = 0; i < spriteCount; i++) {
                sprites[i].update();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
        
    /**
     * Paint item sceneObject
     */
    public final void paint(Graphics device) {
        try {
            ImageDraw.resetClip(device);
            int clipX, clipY, clipW, clipH;
            clipX = device.getClipX();
            clipY = device.getClipY();
            clipW = device.getClipWidth();
            clipH = device.getClipHeight();
            
            if (bufferEnabled) {
                drawScrolling(device, scrollX, scrollY);
              } else {
                int x1 = clipX;
                int y1 = clipY;
                int width = clipW;
                int height = clipH;

                if (x1 < viewX) {
                    x1 = viewX;
                }

                if (y1 < viewY) {
                    y1 = viewY;
                }

                if (x1 + width > viewX + viewWidth) {
                    width -= x1 + width - (viewX + viewWidth);
                }

                if (y1 + height > viewY + viewHeight) {
                    height -= y1 + height - (viewY + viewHeight);
                }

                drawTiles(device, scrollX, scrollY, x1, y1, width, height);
            }
            device.setClip(clipX, clipY, clipW, clipH);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    // Sprite paint prioritizing layer foreground
    public final void paintForeground(Graphics g) {
     for (int i = 0; i < spriteCount; i++) {
            if (sprites[i] != null) {
              if (sprites[i].layer == 1) {
                  sprites[i].render(g);
                }
            }
        }
    }
    
    public final void paintBackground(Graphics g) {
        for (int i = 0; i < spriteCount; i++) {
            if (sprites[i] != null) {
                if (sprites[i].layer == 0) {
                    sprites[i].render(g);
                }
            }
        }
    }
    
    private void drawScrolling(Graphics out, int x, int y) {
        Graphics bg = bufferGraphics;
        int moveX = x - lastX;
        int moveY = y - lastY;

        if (fullRedraw || Math.abs(moveX) > viewWidth || Math.abs(moveY) > viewHeight) {
            fullRedraw = false;
            drawTiles(bg, x, y, 0, 0, viewWidth, viewHeight);
            offsetX = 0;
            offsetY = 0;
        } else {
            int i = offsetX + moveX;

            // Render buffer region X
            if (moveX > 0) {
                int sourceRightX = x + viewWidth - moveX;

                if (i > viewWidth) {
                    drawTiles(bg, sourceRightX, lastY, offsetX, offsetY, viewWidth - offsetX, viewHeight - offsetY);
                    drawTiles(bg, sourceRightX, lastY + viewHeight - offsetY, offsetX, 0, viewWidth - offsetX, offsetY);
                    int wrapRightX = sourceRightX + (viewWidth - offsetX);
                    drawTiles(bg, wrapRightX, lastY, 0, offsetY, i - viewWidth, viewHeight - offsetY);
                    drawTiles(bg, wrapRightX, lastY + viewHeight - offsetY, 0, 0, i - viewWidth, offsetY);
                    i -= viewWidth;
                } else {
                    drawTiles(bg, sourceRightX, lastY, offsetX, offsetY, moveX, viewHeight - offsetY);
                    drawTiles(bg, sourceRightX, lastY + viewHeight - offsetY, offsetX, 0, moveX, offsetY);
                }
            } else if (moveX < 0) {
                if (i < 0) {
                    int sourceLeftX = lastX - offsetX;
                    drawTiles(bg, sourceLeftX, lastY, 0, offsetY, offsetX, viewHeight - offsetY);
                    drawTiles(bg, sourceLeftX, lastY + viewHeight - offsetY, 0, 0, offsetX, offsetY);
                    int wrapX = sourceLeftX + i;
                    drawTiles(bg, wrapX, lastY, viewWidth + i, offsetY, -i, viewHeight - offsetY);
                    drawTiles(bg, wrapX, lastY + viewHeight - offsetY, viewWidth + i, 0, -i, offsetY);
                    i = viewWidth + i;
                } else {
                    drawTiles(bg, x, lastY, i, offsetY, -moveX, viewHeight - offsetY);
                    drawTiles(bg, x, lastY + viewHeight - offsetY, i, 0, -moveX, offsetY);
                }
            }

            offsetX = i;
            i = offsetY + moveY;

            // Region buffer Y
            if (moveY > 0) {
                int sourceBottomY = y + viewHeight - moveY;

                if (i > viewHeight) {
                    drawTiles(bg, x, sourceBottomY, offsetX, offsetY, viewWidth - offsetX, viewHeight - offsetY);
                    drawTiles(bg, x + viewWidth - offsetX, sourceBottomY, 0, offsetY, offsetX, viewHeight - offsetY);
                    int wrapY = sourceBottomY + (viewHeight - offsetY);
                    drawTiles(bg, x, wrapY, offsetX, 0, viewWidth - offsetX, i - viewHeight);
                    drawTiles(bg, x + viewWidth - offsetX, wrapY, 0, 0, offsetX, i - viewHeight);
                    i -= viewHeight;
                } else {
                    drawTiles(bg, x, sourceBottomY, offsetX, offsetY, viewWidth - offsetX, moveY);
                    drawTiles(bg, x + viewWidth - offsetX, sourceBottomY, 0, offsetY, offsetX, moveY);
                }
            } else if (moveY < 0) {
                if (i < 0) {
                    int sourceTopY = lastY - offsetY;
                    drawTiles(bg, x, sourceTopY, offsetX, 0, viewWidth - offsetX, offsetY);
                    drawTiles(bg, x + viewWidth - offsetX, sourceTopY, 0, 0, offsetX, offsetY);
                    int wrapTopY = sourceTopY + i;
                    drawTiles(bg, x, wrapTopY, offsetX, viewHeight + i, viewWidth - offsetX, -i);
                    drawTiles(bg, x + viewWidth - offsetX, wrapTopY, 0, viewHeight + i, offsetX, -i);
                    i = viewHeight + i;
                } else {
                    drawTiles(bg, x, y, offsetX, i, viewWidth - offsetX, -moveY);
                    drawTiles(bg, x + viewWidth - offsetX, y, 0, i, offsetX, -moveY);
                }
            }

            offsetY = i;
        }

        // copy the four wrapped buffer quadrants to the screen
        int leftW = viewWidth - offsetX;
        int topH = viewHeight - offsetY;
        bg.setClip(0, 0, viewWidth, viewHeight);

        out.setClip(viewX, viewY, leftW, topH);
        out.drawImage(buffer, viewX - offsetX, viewY - offsetY, Graphics.TOP | Graphics.LEFT);

        out.setClip(viewX + leftW, viewY, offsetX, topH);
        out.drawImage(buffer, leftW + viewX, viewY - offsetY, Graphics.TOP | Graphics.LEFT);

        out.setClip(viewX, topH + viewY, leftW, offsetY);
        out.drawImage(buffer, viewX - offsetX, topH + viewY, Graphics.TOP | Graphics.LEFT);

        out.setClip(viewX + leftW, topH + viewY, offsetX, offsetY);
        out.drawImage(buffer, leftW + viewX, topH + viewY, Graphics.TOP | Graphics.LEFT);

        // save position buffer
        lastX = x;
        lastY = y;
    }

    private void drawTiles(Graphics g, int x, int y, int screenX, int screenY, int width, int height) {
        
        int firstColW, middleColsQuantity = 0, lastColW = 0;
        int i, firstRowH, middleRowsQuantity = 0, lastRowH = 0;
        
        // tile wrapping Centralizado = modulo(valor, divisao);
        int tileOffsetX = MathUtil.modulo(x, tileWidth);
        int tileOffsetY = MathUtil.modulo(y, tileHeight);
         
        // Separando o desenho de tilesets em tres faixas: primeira, meio e ultima

        // (do topo) primeira faixa
      firstColW = 0;
        if (tileOffsetX > 0) {
            firstColW = tileWidth - tileOffsetX;
        }

        firstRowH = 0;
        if (tileOffsetY > 0) {
            firstRowH = tileHeight - tileOffsetY;
        }

        if (firstColW > width) {
            // Lagura da primeira linha maior que a regiao desejada
            firstColW = width;
        } else {
            // Distancia restante apos firstColW
            i = width - firstColW;

            // Quantidade de colunas do meio
            middleColsQuantity = MathUtil.divide(i, tileWidth);

            // Distancia restante apos o meio
            lastColW = MathUtil.modulo(i, tileWidth);
        }

        if (firstRowH > height) {
            // altura da primeira linha > height
            firstRowH = height;
        } else {
            // Altura restante depois da primeira linha
            i = height - firstRowH;

            // Numero de linhas do meio
            middleRowsQuantity = MathUtil.divide(i, tileHeight);

            // Altura restante depois das linhas do meio
            lastRowH = MathUtil.modulo(i, tileHeight);
        }

        // variaveis para definir o desenho
        int nextTileIndex = indexOf(MathUtil.divide(x, tileWidth), MathUtil.divide(y, tileHeight));
        int rowIndex = nextTileIndex;
        int currentTile;
        int drawX = screenX;
        int drawY = screenY;
        int index1;

        // ultimo indice valido do tileBuffer
      int last = tileData.length - 1;

        // 1
        if (firstRowH > 0) {      
            if (firstColW > 0) {
                if (nextTileIndex >= 0) {
                    // Verificar se o proximo tile nao esta dentro do tileBuffer
                    if (nextTileIndex > last) {
                        return;
                    }

                    currentTile = tileAt(nextTileIndex++);

                    // desenha o tile atual
                    g.setClip(drawX, drawY, firstColW, firstRowH);
                    drawTile(g, currentTile, drawX - tileOffsetX, drawY - tileOffsetY, Graphics.TOP | Graphics.LEFT);
                }

                drawX += firstColW;
            }

            // Draw linhas iniciais 
            for (index1 = 0; index1 < middleColsQuantity; index1++) {
                if (nextTileIndex >= 0) {
                    // Check se o proximo tile está dentro do tilebuffer
                    if (nextTileIndex > last) {
                        return;
                    }

                    currentTile = tileAt(nextTileIndex++);

                    // tile atual Draw
                    g.setClip(drawX, drawY, tileWidth, firstRowH);
                    drawTile(g, currentTile, drawX, drawY - tileOffsetY, Graphics.TOP | Graphics.LEFT);
                }

                drawX += tileWidth;
            }

            // Drawtile atual
            if (lastColW > 0 && nextTileIndex >= 0) {
                // Check se o proximo tile está dentro do tilebuffer
                if (nextTileIndex > last) {
                    return;
                }

                currentTile = tileAt(nextTileIndex);

                // Draw atual tile
                g.setClip(drawX, drawY, lastColW, firstRowH);
                drawTile(g, currentTile, drawX, drawY - tileOffsetY, Graphics.TOP | Graphics.LEFT);
            }

            // avanca a altura da primeira linha
            drawY += firstRowH;

            // proxima linha do mapa
            nextTileIndex = rowIndex += columns;
        }

        // 2
        for (int linha = 0; linha < middleRowsQuantity; linha++) {
            drawX = screenX;

           if (firstColW > 0) {
                if (nextTileIndex >= 0) {
                    // Check se o proximo tile nao esta dentro do tilebuffer
                    if (nextTileIndex > last) {
                        return;
                    }

                    currentTile = tileAt(nextTileIndex++);

                    // Draw atual tile
                    g.setClip(drawX, drawY, firstColW, tileHeight);
                    drawTile(g, currentTile, drawX - tileOffsetX, drawY, Graphics.TOP | Graphics.LEFT);
                }

                drawX += firstColW;
            }

            // Draw inicio full linha tile
            for (index1 = 0; index1 < middleColsQuantity; index1++) {
                if (nextTileIndex >= 0) {
                      // Check se o proximo tile nao esta dentro do tilebuffer
                    if (nextTileIndex > last) {
                         return;
                        }

                    currentTile = tileAt(nextTileIndex++);

                    // Draw atual tile
                    g.setClip(drawX, drawY, tileWidth, tileHeight);
                    drawTile(g, currentTile, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                }

                drawX += tileWidth;
            }

            // Draw atual tile 
            
            if (lastColW > 0 && nextTileIndex >= 0) {
                 // Check if next tile is inside tileBuffer bounds
                if (nextTileIndex > last) {
                     return;    
                }

                currentTile = tileAt(nextTileIndex);

                // Draw the last tile of the line
              g.setClip(drawX, drawY, lastColW, tileHeight);
                drawTile(g, currentTile, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                
            }
    
            // avanca para a proxima linha tile
            drawY += tileHeight;

            // proxima linha do mapa
            nextTileIndex = rowIndex += columns;
        }
        
        // 3 Indice da ultima linha tile
        if (lastRowH > 0) {
            drawX = screenX;

        if (firstColW > 0) {
            if (nextTileIndex >= 0) {
                
                // Check se o proximo tile nao esta dentro do indice buffer 
                if (nextTileIndex > last) {
                    return;
				        }
                
                currentTile = tileAt(nextTileIndex++);

                // desenha o primeiro tile da ultima linha
                g.setClip(drawX, drawY, firstColW, lastRowH);
                drawTile(g, currentTile, drawX - tileOffsetX, drawY, Graphics.TOP | Graphics.LEFT);
            }

            drawX += firstColW;
          }
            // individualmente as colunas da linha
            for (index1 = 0; index1 < middleColsQuantity; index1++) {
                if (nextTileIndex >= 0) {
                    // Check se o proximo tile esta dentro do tilebuffer
                    if (nextTileIndex > last) {
                        return;
                    }

                    currentTile = tileAt(nextTileIndex++);

                    // ultima linha de draw tile
                    g.setClip(drawX, drawY, tileWidth, lastRowH);
                    drawTile(g, currentTile, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                }

                drawX += tileWidth;
            }

            // draw o ultimo tile da ultima linha
            if (lastColW > 0 && nextTileIndex >= 0) {
                // Check if next tile is inside tileBuffer bounds
                if (nextTileIndex > last) {
                      return;
                   }

                currentTile = tileAt(nextTileIndex);
                        
                // Draw current tile
                g.setClip(drawX, drawY, lastColW, lastRowH);
                drawTile(g, currentTile, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                    
            }
        }
    }
  
  private void drawTile(Graphics device, int index, int x, int y, int anchor) {
      
        int tilesPerRow = tileset.getWidth() / tileWidth;
        int srcX = (index % tilesPerRow) * tileWidth;
        int srcY = (index / tilesPerRow) * tileHeight;
      
      ImageDraw.drawAnchored(device, tileset, srcX, srcY, tileWidth, tileHeight, x, y, anchor);
    }
    
    public final void setBuffered(boolean enable) {
        if (enable == true && bufferEnabled == false) {
            if (viewWidth > 0 && viewHeight > 0) {
                // allocate buffer
                createBuffer();
            }
            bufferEnabled = true;
        } else if (enable == false && bufferEnabled == true) {
            buffer = null;
            bufferEnabled = false;
        }
    }

    private void createBuffer() {
        try {
            buffer = null;
            buffer = Image.createImage(viewWidth, viewHeight);
            bufferGraphics = buffer.getGraphics();
            fullRedraw = true;
        
            lastX = scrollX;
            lastY = scrollY;
            offsetX = 0;
            offsetY = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Camera beginning Movements Scrolling
     * magneto systems camera moviment following hero's character interatcions
     */
    private int computeTargetX(Actor actor) {
        int gotoX = 0;

        if (actor.posX - scrollX < edgeMargin) {
            gotoX = actor.posX - edgeMargin;
        } else if (actor.posX - scrollX > viewWidth - edgeMargin) {
            gotoX = actor.posX - (viewWidth - edgeMargin);
        } else {
            gotoX = scrollX;
        }
        return gotoX;
    }

    public final void snapTo(Actor actor) {

        targetX = computeTargetX(actor);
        clampTarget();
        scrollX = targetX;

        updateBounds();
    }

    /**
     * Camara relativas Limitations Bounds
     */
    private void updateBounds() {
        // limite minimo: posicao atual, no maximo o ultimo ponto de parada
        if (stopCount > 0) {
            minScrollX = scrollX;
            if (minScrollX > stopPositions[stopCount - 1]) {
                minScrollX = stopPositions[stopCount - 1];
            }
        } else {
            minScrollX = 0;
        }

        // obtem o proximo limite, ou se do limite maximo
        maxScrollX = maxBoundX;
        if (stopCount <= stopPositions.length - 1) {
            maxScrollX = stopPositions[stopCount];
        }
    }

    public final void easeTo(Actor actor) {
        targetX = computeTargetX(actor);
        clampTarget();

        int distance = MathUtil.abs(targetX - scrollX);
        int speed = 12;

        if (distance > speed) {
            if (targetX < scrollX) {
                scrollX -= speed;
                // snap target
                if (scrollX < targetX) {
                    scrollX = targetX;
                }
            } else {
                scrollX += speed;
                // snap target
                if (scrollX > targetX) {
                    scrollX = targetX;
                }
            }
        } else {
            scrollX = targetX;
        }
    }

    private void clampTarget() {
        updateBounds();
        int max = maxScrollX - viewWidth;

        if (targetX < minScrollX) {
            targetX = minScrollX;
        } else if (targetX > max) {
            targetX = max;
        }
    }

    // determina se personagem jogavel esta alem do ultimo ponto de parada do scroller
    public final boolean isBeyondEnd(Actor actor) {
        int px = actor.posX;

        if (stopCount == 0) {
            if (px >= 0) {
                return true;
            }
        } else {
            if (px > stopPositions[stopCount - 1]) {
                return true;
            }
        }
        return false;
    }

    // determina se x esta ou não fora do limite de rolagem
    public final boolean isOutsideScroll(int x) {
        if (x < minScrollX || x >= maxScrollX) {
            return true;
        } else {
            return false;
        }
    }

    // Limita x dentro de limites de rolagem
    public final int clampScrollX(int x) {
        int X = x;

        if (x < minScrollX) {
            X = minScrollX;
        }

        if (x > maxScrollX) {
            X = maxScrollX;
        }
        return X;
    }

    // clampY limite y dentro dos limites tile map
    public final int clampY(int y) {
        int Y = y;

        if (y < minBoundY) {
            Y = minBoundY;
        }

        if (y > maxBoundY) {
            Y = maxBoundY;
        }
        return Y;
    }

    // restringe X dentro dos limites tile map
    public final int clampX(int x) {
        int X = x;

        if (x < minBoundX) {
            X = minBoundX;
        }
        if (x > maxBoundX) {
            X = maxBoundX;
        }
        return X;
    }

    // limita y dentro do limite do tile map
    public final int clampYBounds(int y) {
        int Y = y;

        if (y < minBoundY) {
            Y = minBoundY;
        }
        if (y > maxBoundY) {
            Y = maxBoundY;
        }
        return Y;
    }

// check do minimo para o heroi do game
    public final boolean isBeforeMin(Actor actor) {
        if (actor.posX >= minScrollX) {
            return false;
        } else {
            return true;
        }
    }

    // verifica se x esta perto do limite direito de rolagem
    public final boolean isNearEnd(int x) {
        if (maxScrollX - x < 20) {
            return true;
        } else {
            return false;
        }
    }

    // verifica se x esta perto do limite esquerdo de rolagem
    public final boolean isNearStart(int x) {
        if (x - minScrollX < 20) {
            return true;
        } else {
            return false;
        }
    }
}
