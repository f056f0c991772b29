/*
 * Weaves into PlayerInfo so that each getSkin result is passed, with the profile's name, to
 * BraroroSkins.override, and whatever override returns becomes the skin every caller sees.
 */
package online.braroro.skins.mixin;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.world.entity.player.PlayerSkin;
import online.braroro.skins.BraroroSkins;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlayerInfo.class)
public class PlayerInfoMixin {
    @Inject(method = "getSkin", at = @At("RETURN"), cancellable = true)
    private void braroro$getSkin(final CallbackInfoReturnable<PlayerSkin> cir) {
        // The cast through Object lets the mixin body treat itself as the PlayerInfo it is merged
        // into.
        cir.setReturnValue(BraroroSkins.override(((PlayerInfo) (Object) this).getProfile().name(), cir.getReturnValue()));
    }
}
