// Stand-in for the game's render pipeline type, not the game: only a name.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
