// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderJuubiPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderJuubiPlayer extends RenderBijuuBase { }
